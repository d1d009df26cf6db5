/*
 * Reads the profile with a GET and changes it with a PUT, both on profile. The read answers with
 * firstName. The update sends only firstName and answers with just the shared fields, so the new
 * name shows only when the profile is read again, as the test does.
 */
package com.quavebex.dominos.io.repositories.profile.detail

import android.content.Context
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.repositories.Api
import com.quavebex.dominos.io.repositories.Repository
import org.json.JSONObject

sealed class ProfileDetailRequest
class GetProfileDetailRequest : ProfileDetailRequest()
class UpdateProfileDetailRequest(val detail: ProfileDetailUpdateRequest) : ProfileDetailRequest()

class ProfileDetailRepository : Repository<ProfileDetailRequest, ProfileResponse>() {
    override fun call(context: Context, request: ProfileDetailRequest): ProfileResponse = when (request) {
        is GetProfileDetailRequest -> ProfileDetailResponse(Api.send(context, "GET", "profile"))
        is UpdateProfileDetailRequest -> ProfileDetailUpdateResponse(
            Api.send(context, "PUT", "profile", JSONObject().put("firstName", request.detail.firstName))
        )
    }
}
