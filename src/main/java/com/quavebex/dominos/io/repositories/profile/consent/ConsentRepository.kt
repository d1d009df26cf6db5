/*
 * Posts one consent case under the key case and returns the server's options. After sms, the test
 * expects email and terms back.
 */
package com.quavebex.dominos.io.repositories.profile.consent

import android.content.Context
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.repositories.Api
import com.quavebex.dominos.io.repositories.Repository
import org.json.JSONObject

class ConsentUpdateRequest(val case: String)

class ConsentRepository : Repository<ConsentUpdateRequest, ConsentResponse>() {
    override fun call(context: Context, request: ConsentUpdateRequest) =
        ConsentResponse(Api.send(context, "POST", "consent", JSONObject().put("case", request.case)))
}
