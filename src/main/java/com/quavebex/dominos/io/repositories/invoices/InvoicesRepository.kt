/*
 * Fetches the signed-in user's invoices with a GET on invoices. The single request type carries no
 * data, so call ignores it.
 */
package com.quavebex.dominos.io.repositories.invoices

import android.content.Context
import com.quavebex.dominos.io.models.basket.InvoiceResponse
import com.quavebex.dominos.io.repositories.Api
import com.quavebex.dominos.io.repositories.Repository

sealed class InvoicesRequest
class FetchInvoicesRequest : InvoicesRequest()

class InvoicesRepository : Repository<InvoicesRequest, InvoiceResponse>() {
    override fun call(context: Context, request: InvoicesRequest) = InvoiceResponse(Api.send(context, "GET", "invoices"))
}
