/*
 * Fetches the user's coupons with a GET on coupons. CouponRequest carries no data, and the answer
 * is typed as the shared ProfileResponse base.
 */
package com.quavebex.dominos.io.repositories.profile.coupon

import android.content.Context
import com.quavebex.dominos.io.models.profile.ProfileCouponResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.repositories.Api
import com.quavebex.dominos.io.repositories.Repository

sealed class CouponRequestBase
class CouponRequest : CouponRequestBase()

class CouponRepository : Repository<CouponRequestBase, ProfileResponse>() {
    override fun call(context: Context, request: CouponRequestBase): ProfileResponse =
        ProfileCouponResponse(Api.send(context, "GET", "coupons"))
}
