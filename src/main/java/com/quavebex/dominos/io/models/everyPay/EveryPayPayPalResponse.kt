/*
 * Wraps the answer to a POST on paypal; it has only BaseResponse's shared fields.
 */
package com.quavebex.dominos.io.models.everyPay

import com.quavebex.dominos.io.models.profile.ProfileResponse
import org.json.JSONObject

class EveryPayPayPalResponse(json: JSONObject) : ProfileResponse(json)
