/*
 * Profile answers share the ProfileResponse base, so one repository can return any of them. Only
 * ProfileDetailResponse reads a field of its own, firstName; optString gives an empty name instead
 * of failing when the key is missing.
 */
package com.quavebex.dominos.io.models.profile

import com.quavebex.dominos.io.models.BaseResponse
import org.json.JSONObject

abstract class ProfileResponse(json: JSONObject) : BaseResponse(json)

interface ProfileDetail {
    val firstName: String
}

class ProfileDetailResponse(json: JSONObject) : ProfileResponse(json), ProfileDetail {
    override val firstName: String = json.optString("firstName")
}

/**
 * Holds only the name to send; ProfileDetailRepository puts it in the PUT body under firstName.
 */
class ProfileDetailUpdateRequest(val firstName: String)

class ProfileDetailUpdateResponse(json: JSONObject) : ProfileResponse(json)

class ProfileCouponResponse(json: JSONObject) : ProfileResponse(json)

class EveryPayPaymentMethodsResponse(json: JSONObject) : ProfileResponse(json)

class ProfileAddCardResponse(json: JSONObject) : ProfileResponse(json)
