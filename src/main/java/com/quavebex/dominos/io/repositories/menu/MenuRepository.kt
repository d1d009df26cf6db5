/*
 * Loads a store's menu with a GET whose query carries store id, delivery method and time. Each
 * value passes through Uri.encode, so a colon as in 12:30, a space or an ampersand cannot break
 * the query.
 */
package com.quavebex.dominos.io.repositories.menu

import android.content.Context
import android.net.Uri
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.repositories.Api
import com.quavebex.dominos.io.repositories.Repository

sealed class MenuRequestBase
class MenuRequest(val storeId: String, val deliveryMethod: String, val time: String) : MenuRequestBase()

class MenuRepository : Repository<MenuRequestBase, Menu>() {
    override fun call(context: Context, request: MenuRequestBase) = when (request) {
        is MenuRequest -> Menu(Api.send(context, "GET", "menu?storeId=" + Uri.encode(request.storeId) +
            "&deliveryMethod=" + Uri.encode(request.deliveryMethod) + "&time=" + Uri.encode(request.time)))
    }
}
