/*
 * Drives the checkout screen by sending request objects to repositories and turning their replies
 * into calls on a CheckoutView. Each public action wraps its arguments in a request and passes it,
 * with the context, to a repository's execute. Results come back through the Observer fields,
 * which the getters hand out along with each repository's handle. Status observers show loading on
 * LOADING and hide it otherwise. On FAILED they read the original request back from the wrapper,
 * so an auth error can resend it through runAuthAction and the sign-in reply. onCleared cancels
 * every handle the getters expose before the base class clears.
 */
package com.quavebex.dominos.ui.main.checkout

import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.BasketResponse
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.InvoiceResponse
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.everyPay.EveryPayPayPalResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.io.models.profile.ProfileAddCardResponse
import com.quavebex.dominos.io.models.profile.ProfileCouponResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.repositories.adyen.cards.AdyenCardsRepository
import com.quavebex.dominos.io.repositories.basket.AddBasketRequest
import com.quavebex.dominos.io.repositories.basket.BasketRepository
import com.quavebex.dominos.io.repositories.basket.BasketRequest
import com.quavebex.dominos.io.repositories.basket.CalculateBasketRequest
import com.quavebex.dominos.io.repositories.basket.CreateOrderRequest
import com.quavebex.dominos.io.repositories.basket.RemoveBasketRequest
import com.quavebex.dominos.io.repositories.basket.UpSellRequest
import com.quavebex.dominos.io.repositories.dsk.DskRepository
import com.quavebex.dominos.io.repositories.invoices.FetchInvoicesRequest
import com.quavebex.dominos.io.repositories.invoices.InvoicesRepository
import com.quavebex.dominos.io.repositories.invoices.InvoicesRequest
import com.quavebex.dominos.io.repositories.jcc.JccRepository
import com.quavebex.dominos.io.repositories.libra.LibraRepository
import com.quavebex.dominos.io.repositories.main.AuthCallbackRequest
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.menu.MenuRepository
import com.quavebex.dominos.io.repositories.menu.MenuRequest
import com.quavebex.dominos.io.repositories.menu.MenuRequestBase
import com.quavebex.dominos.io.repositories.mypos.MyPosRepository
import com.quavebex.dominos.io.repositories.profile.card.AddCardRequest
import com.quavebex.dominos.io.repositories.profile.card.EveryPayCardsRepository
import com.quavebex.dominos.io.repositories.profile.card.PayPalRequest
import com.quavebex.dominos.io.repositories.profile.card.PaymentMethodsRequest
import com.quavebex.dominos.io.repositories.profile.consent.ConsentRepository
import com.quavebex.dominos.io.repositories.profile.consent.ConsentUpdateRequest
import com.quavebex.dominos.io.repositories.profile.coupon.CouponRepository
import com.quavebex.dominos.io.repositories.profile.coupon.CouponRequest
import com.quavebex.dominos.io.repositories.profile.coupon.CouponRequestBase
import com.quavebex.dominos.io.repositories.profile.detail.GetProfileDetailRequest
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRequest
import com.quavebex.dominos.io.repositories.profile.detail.UpdateProfileDetailRequest
import com.quavebex.dominos.io.repositories.sbis.SbisRepository
import com.quavebex.dominos.io.repositories.tracker.TrackerRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.ErrorUtils
import resource.ResultStatus
import resource.ResultWrapper

/**
 * Every repository call in this class is either execute(context, request) or handle(). The same
 * context also resolves fallback error strings. A null view() is tolerated everywhere through the
 * nullable cast, so replies that arrive with no view attached are dropped.
 */
class CheckoutViewModel(
    private val context: Context,
    private val basketRepo: BasketRepository,
    private val authRepo: AuthRepository,
    private val profileDetailRepo: ProfileDetailRepository,
    private val couponRepo: CouponRepository,
    private val adyenCardsRepo: AdyenCardsRepository,
    private val everyPayCardsRepo: EveryPayCardsRepository,
    private val sbisRepo: SbisRepository,
    private val invoicesRepo: InvoicesRepository,
    private val profileConsentRepo: ConsentRepository,
    private val libra: LibraRepository,
    private val jccRepo: JccRepository,
    private val myPosRepo: MyPosRepository,
    private val dskRepo: DskRepository,
    private val menuRepo: MenuRepository,
    private val trackerRepo: TrackerRepository
) : BaseViewModel() {
    // region get profile detail
    private val profileDetailState = Observer<ProfileResponse> { handleProfileDetail(it) }
    /**
     * The reply is handled by handleProfileDetail. A failure is matched in
     * handleProfileUpdateStatus by the GetProfileDetailRequest it carries, since both paths share
     * profileDetailRepo.
     */
    fun fetchProfileDetail() {
        profileDetailRepo.execute(context, GetProfileDetailRequest())
    }
    // endregion

    // region update profile detail
    private val profileUpdateState = Observer<ResultWrapper> { handleProfileUpdateStatus(it) }
    /**
     * The request keeps the given detail, so after an auth error handleProfileUpdateStatus can
     * resend exactly the same update through request.detail.
     */
    fun updateProfileDetail(profileDetailUpdateRequest: ProfileDetailUpdateRequest) {
        profileDetailRepo.execute(context, UpdateProfileDetailRequest(profileDetailUpdateRequest))
    }
    // endregion

    // region get basket
    private val basketResponseState = Observer<BasketResponse> { handleBasketResponse(it) }
    /**
     * Receives statuses for the basket requests sent below. Only the calculate, add and
     * create-order requests get error handling; any other basket request ends in the plain hide
     * branch.
     */
    private val basketStatusState = Observer<ResultWrapper> { handleBasketStatus(it) }

    /**
     * isBasketAvailable defaults to false and is stored in the request, so a retry after sign-in
     * repeats the call with the same flag rather than the default.
     */
    fun calculateBasket(basket: Basket, isBasketAvailable: Boolean = false) {
        basketRepo.execute(context, CalculateBasketRequest(basket, isBasketAvailable = isBasketAvailable))
    }

    fun addToBasket(basket: Basket) {
        basketRepo.execute(context, AddBasketRequest(basket))
    }

    /**
     * No branch in handleBasketStatus names RemoveBasketRequest. A failed removal only hides
     * loading and errors, with no retry and no message.
     */
    fun removeFromBasket(basket: Basket) {
        basketRepo.execute(context, RemoveBasketRequest(basket))
    }

    /**
     * An auth failure of this request is given an empty lambda in handleBasketStatus, so unlike
     * calculate and add, nothing in this class resends the order after sign-in.
     */
    fun createOrder(basket: Basket) {
        basketRepo.execute(context, CreateOrderRequest(basket))
    }
    // endregion

    // region auth
    private val autoSignInState = Observer<AuthResponse> { handleAutoSignIn(it) }
    /**
     * The callback travels inside an AuthCallbackRequest. Every auth retry in the handlers below
     * goes through here. The retried call then re-enters its own repository, so its outcome
     * reaches the same observers as the first attempt.
     */
    fun runAuthAction(function: () -> Unit) {
        authRepo.execute(context, AuthCallbackRequest(function))
    }
    // endregion

    // region coupon
    private val couponStatusState = Observer<ResultWrapper> { handleCouponStatus(it) }
    private val couponState = Observer<ProfileResponse> { handleCouponResponse(it) }
    /**
     * A success reaches couponState. Only a ProfileCouponResponse without an error leads to
     * onCouponApplied.
     */
    fun requestCoupons() {
        couponRepo.execute(context, CouponRequest())
    }
    // endregion

    // region profile card
    private val cardState = Observer<ResultWrapper> { handleCardStatus(it) }
    private val paymentMethodsState = Observer<ProfileResponse> { handlePaymentMethods(it) }
    private val payPalState = Observer<ProfileResponse> { handlePayPal(it) }
    private val upSellState = Observer<BasketResponse> { handleUpSell(it) }
    /**
     * All three card actions run on everyPayCardsRepo. Their failures go to handleCardStatus,
     * which has no auth retry, unlike the other status handlers.
     */
    fun fetchPaymentMethods() {
        everyPayCardsRepo.execute(context, PaymentMethodsRequest())
    }

    fun addCard() {
        everyPayCardsRepo.execute(context, AddCardRequest())
    }

    fun payWithPayPal() {
        everyPayCardsRepo.execute(context, PayPalRequest())
    }
    // endregion

    // region invoices
    private val invoicesStatusState = Observer<ResultWrapper> { handleInvoicesStatus(it) }
    private val invoicesState = Observer<InvoiceResponse> { handleInvoices(it) }
    /**
     * A reply goes to handleInvoices, and a failed fetch is resent after sign-in by
     * handleInvoicesStatus.
     */
    fun fetchInvoices() {
        invoicesRepo.execute(context, FetchInvoicesRequest())
    }
    // endregion

    // region menu
    private val menuStatusState = Observer<ResultWrapper> { handleMenuStatus(it) }
    private val menuState = Observer<Menu> { handleMenu(it) }
    /**
     * All three arguments are kept in the MenuRequest so that handleMenuStatus can rebuild the
     * same call after an auth error.
     */
    fun loadMenu(storeId: String, deliveryMethod: String, time: String) {
        menuRepo.execute(context, MenuRequest(storeId, deliveryMethod, time))
    }
    // endregion

    // region handlers
    // region profile detail
    private fun handleProfileDetail(response: ProfileResponse) {
        // Only the two detail response types are acted on. Any other ProfileResponse arriving here
        // is ignored.
        when (response) {
            is ProfileDetailResponse -> {
                // An error response is ignored silently.
                if (!response.containsError) {
                    (view() as CheckoutView?)?.showProfileDetail(response)
                }
            }
            is ProfileDetailUpdateResponse -> {
                if (!response.containsError) {
                    (view() as CheckoutView?)?.onProfileUpdated()
                }
            }
        }
    }

    private fun handleProfileUpdateStatus(response: ResultWrapper) {
        // An auth error repeats the failed profile request after sign-in. Any other failure is
        // shown through the same network-or-message path used for the basket.
        when (response.status) {
            // LOADING calls showLoading then showContent. Every status other than LOADING and
            // FAILED just hides loading and errors; the same pattern repeats in each status
            // handler below.
            ResultStatus.LOADING -> {
                (view() as CheckoutView?)?.run {
                    showLoading()
                    showContent()
                }
            }
            ResultStatus.FAILED -> {
                (view() as CheckoutView?)?.run {
                    // Loading and errors are cleared first, so whichever path follows starts from
                    // a cleared state. Only showError adds something new to the screen.
                    hideLoading()
                    hideErrors()
                    // The nullable cast lets null data fall to the else branch. Data of any other
                    // type would throw ClassCastException here.
                    val request = response.data as ProfileDetailRequest?
                    when (request) {
                        is GetProfileDetailRequest -> {
                            // The checks run in order: if handleAuthError returns true the error
                            // is taken as handled. Otherwise handleNetworkError is tried with
                            // dismissError. Otherwise showError runs with getErrorMessage's text,
                            // or R.string.default_error when that returns null. For example, an
                            // error that is neither auth nor network and has no message shows the
                            // default string.
                            response.error?.let { error ->
                                if (!ErrorUtils.handleAuthError(error) { runAuthAction { fetchProfileDetail() } }) {
                                    if (!ErrorUtils.handleNetworkError(error) { dismissError() }) {
                                        (view() as CheckoutView?)?.showError(
                                            ErrorUtils.getErrorMessage(error, context) ?: context.resources.getString(
                                                R.string.default_error
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        is UpdateProfileDetailRequest -> {
                            // request is smart-cast to UpdateProfileDetailRequest in this branch,
                            // which is what makes request.detail reachable for the retry.
                            response.error?.let { error ->
                                if (!ErrorUtils.handleAuthError(error) { runAuthAction { updateProfileDetail(request.detail) } }) {
                                    if (!ErrorUtils.handleNetworkError(error) { dismissError() }) {
                                        (view() as CheckoutView?)?.showError(
                                            ErrorUtils.getErrorMessage(error, context) ?: context.resources.getString(
                                                R.string.default_error
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        else -> {
                            // Null data, or any other ProfileDetailRequest, ends with loading and
                            // errors hidden and nothing shown.
                            hideLoading()
                            hideErrors()
                        }
                    }
                }
            }
            else -> {
                (view() as CheckoutView?)?.run {
                    hideLoading()
                    hideErrors()
                }
            }
        }
    }
    // endregion

    private fun handleAutoSignIn(response: AuthResponse) {
        // Only an AutoSignInResponse is acted on; any other AuthResponse is ignored.
        if (response is AutoSignInResponse) {
            when {
                // Manual login is checked first. A reply that needs manual login shows the login
                // prompt and never runs the stored callback, even without an error.
                response.needsManualLogin -> {
                    (view() as CheckoutView?)?.showLoginRequired()
                }
                // The callback that re-dispatches the failed request runs only here. A reply with
                // an error and no manual-login flag does nothing.
                !response.containsError -> response.function()
            }
        }
    }

    // region basket
    private fun handleBasketStatus(response: ResultWrapper) {
        when (response.status) {
            ResultStatus.LOADING -> {
                (view() as CheckoutView?)?.run {
                    showLoading()
                    showContent()
                }
            }
            ResultStatus.FAILED -> {
                (view() as CheckoutView?)?.run {
                    hideLoading()
                    hideErrors()
                    // A null request skips every typed branch and reaches the final else.
                    val request = response.data as BasketRequest?
                    if (request is CalculateBasketRequest) {
                        // The retry rebuilds the calculation from the failed request's basket and
                        // its isBasketAvailable flag, not from the current screen state.
                        response.error?.let { error ->
                            if (!ErrorUtils.handleAuthError(error) { runAuthAction { calculateBasket(request.basket, request.isBasketAvailable) } }) {
                                if (!ErrorUtils.handleNetworkError(error) { dismissError() }) {
                                    (view() as CheckoutView?)?.showError(
                                        ErrorUtils.getErrorMessage(error, context) ?: context.resources.getString(
                                            R.string.default_error
                                        )
                                    )
                                }
                            }
                        }
                    } else if (request is AddBasketRequest) {
                        response.error?.let { error ->
                            if (!ErrorUtils.handleAuthError(error) { runAuthAction { addToBasket(request.basket) } }) {
                                // Only for AddBasketRequest does a network error that
                                // handleNetworkError takes also call showMessage, here with an
                                // empty string.
                                if (!ErrorUtils.handleNetworkError(error) { dismissError() }) {
                                    (view() as CheckoutView?)?.showError(
                                        ErrorUtils.getErrorMessage(error, context) ?: context.resources.getString(
                                            R.string.default_error
                                        )
                                    )
                                } else {
                                    (view() as CheckoutView?)?.showMessage("")
                                }
                            }
                        }
                    } else if (request is CreateOrderRequest) {
                        // handleAuthError still decides whether this counts as an auth error. Its
                        // lambda is empty, so an auth failure on order creation stops here with no
                        // resend and no message.
                        response.error?.let { error ->
                            if (!ErrorUtils.handleAuthError(error) { }) {
                                if (!ErrorUtils.handleNetworkError(error) { dismissError() }) {
                                    (view() as CheckoutView?)?.showError(
                                        ErrorUtils.getErrorMessage(error, context) ?: context.resources.getString(
                                            R.string.default_error
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        // RemoveBasketRequest, UpSellRequest and null data land here.
                        hideLoading()
                        hideErrors()
                    }
                }
            }
            else -> {
                (view() as CheckoutView?)?.run {
                    hideLoading()
                    hideErrors()
                }
            }
        }
    }

    private fun handleBasketResponse(response: BasketResponse) {
        when (response) {
            is CalculatedResponse -> {
                when {
                    // The order of the when matters. With needsManualLogin true the login prompt
                    // wins. With only needsAutoLogin true nothing is shown. With both false the
                    // view gets onBasketCalculated.
                    response.needsManualLogin -> (view() as CheckoutView?)?.showLoginRequired()
                    !response.needsAutoLogin -> (view() as CheckoutView?)?.onBasketCalculated(response)
                }
            }
            is CreatedOrder -> {
                // mustCall picks showWarning over showMessage. In both cases a null error.visible
                // shows nothing, and onOrderCreated is not called for an error response.
                if (response.containsError) {
                    if (response.mustCall) {
                        response.error?.visible?.let {
                            (view() as CheckoutView?)?.showWarning(it)
                        }
                    } else {
                        response.error?.visible?.let {
                            (view() as CheckoutView?)?.showMessage(it)
                        }
                    }
                } else {
                    (view() as CheckoutView?)?.onOrderCreated(response)
                }
            }
        }
    }
    // endregion

    // region coupon
    private fun handleCouponStatus(response: ResultWrapper) {
        when (response.status) {
            ResultStatus.LOADING -> {
                (view() as CheckoutView?)?.run {
                    showLoading()
                    showContent()
                }
            }
            ResultStatus.FAILED -> {
                (view() as CheckoutView?)?.run {
                    hideLoading()
                    hideErrors()
                    // A null request, or any CouponRequestBase other than CouponRequest, reaches
                    // the else branch with no retry.
                    when (response.data as CouponRequestBase?) {
                        is CouponRequest -> {
                            response.error?.let { error ->
                                if (!ErrorUtils.handleAuthError(error) { runAuthAction { requestCoupons() } }) {
                                    if (!ErrorUtils.handleNetworkError(error) { dismissError() }) {
                                        (view() as CheckoutView?)?.showError(
                                            ErrorUtils.getErrorMessage(error, context) ?: context.resources.getString(
                                                R.string.default_error
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        else -> {
                            hideLoading()
                            hideErrors()
                        }
                    }
                }
            }
            else -> {
                (view() as CheckoutView?)?.run {
                    hideLoading()
                    hideErrors()
                }
            }
        }
    }

    /**
     * Only an error-free ProfileCouponResponse reports a coupon; every other response passes
     * silently.
     */
    private fun handleCouponResponse(response: ProfileResponse) {
        when (response) {
            is ProfileCouponResponse -> {
                if (!response.containsError) {
                    (view() as CheckoutView?)?.onCouponApplied()
                }
            }
        }
    }
    // endregion

    // region profile card
    private fun handleCardStatus(response: ResultWrapper) {
        // Card failures have no auth branch and no showError call.
        when (response.status) {
            ResultStatus.LOADING -> {
                (view() as CheckoutView?)?.run {
                    showLoading()
                    showContent()
                }
            }
            ResultStatus.FAILED -> {
                (view() as CheckoutView?)?.run {
                    hideLoading()
                    hideErrors()
                    // A failure that handleNetworkError does not take leaves loading and errors
                    // hidden and shows no message.
                    response.error?.let { error ->
                        if (!ErrorUtils.handleNetworkError(error) { dismissError() }) {
                            hideLoading()
                            hideErrors()
                        }
                    }
                }
            }
            else -> {
                (view() as CheckoutView?)?.run {
                    hideLoading()
                    hideErrors()
                }
            }
        }
    }

    private fun handlePaymentMethods(response: ProfileResponse) {
        when (response) {
            is EveryPayPaymentMethodsResponse -> {
                when {
                    // The empty auto-login branch is reached first. A payment-methods reply with
                    // both flags set shows nothing; only needsManualLogin alone triggers the login
                    // prompt.
                    response.needsAutoLogin -> {
                    }
                    response.needsManualLogin -> {
                        (view() as CheckoutView?)?.showLoginRequired()
                    }
                }
            }
            is ProfileAddCardResponse -> {
                // This applies the same rule as the when above as one condition. For example,
                // needsAutoLogin false with needsManualLogin true prompts for login, and every
                // other combination does nothing.
                if (!response.needsAutoLogin && response.needsManualLogin) {
                    (view() as CheckoutView?)?.showLoginRequired()
                }
            }
        }
    }

    private fun handlePayPal(response: ProfileResponse) {
        when (response) {
            is EveryPayPayPalResponse -> {
                // Same rule for PayPal: the login prompt appears only when manual login is needed
                // and auto login is not.
                if (!response.needsAutoLogin && response.needsManualLogin) {
                    (view() as CheckoutView?)?.showLoginRequired()
                }
            }
        }
    }
    // endregion

    // region invoices
    private fun handleInvoicesStatus(response: ResultWrapper) {
        when (response.status) {
            ResultStatus.LOADING -> {
                (view() as CheckoutView?)?.run {
                    showLoading()
                    showContent()
                }
            }
            ResultStatus.FAILED -> {
                (view() as CheckoutView?)?.run {
                    hideLoading()
                    hideErrors()
                    // A null request or any other InvoicesRequest skips the retry and only hides
                    // loading and errors.
                    when (response.data as InvoicesRequest?) {
                        is FetchInvoicesRequest -> {
                            response.error?.let { error ->
                                if (!ErrorUtils.handleAuthError(error) { runAuthAction { fetchInvoices() } }) {
                                    if (!ErrorUtils.handleNetworkError(error) { dismissError() }) {
                                        (view() as CheckoutView?)?.showError(
                                            ErrorUtils.getErrorMessage(error, context) ?: context.resources.getString(
                                                R.string.default_error
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        else -> {
                            hideLoading()
                            hideErrors()
                        }
                    }
                }
            }
            else -> {
                (view() as CheckoutView?)?.run {
                    hideLoading()
                    hideErrors()
                }
            }
        }
    }

    private fun handleInvoices(response: InvoiceResponse) {
        // Manual login is checked before auto login. A reply with needsAutoLogin alone shows
        // neither invoices nor the empty state.
        if (response.needsManualLogin) {
            (view() as CheckoutView?)?.showLoginRequired()
        } else if (!response.needsAutoLogin) {
            // isNullOrEmpty covers both null and an empty list, so either leads to showNoInvoices.
            // A list of two invoices goes to showInvoices.
            if (!response.invoices.isNullOrEmpty()) {
                (view() as CheckoutView?)?.showInvoices(response.invoices)
            } else {
                (view() as CheckoutView?)?.showNoInvoices()
            }
        }
    }
    // endregion

    // region menu
    private fun handleMenuStatus(response: ResultWrapper) {
        when (response.status) {
            ResultStatus.LOADING -> {
                (view() as CheckoutView?)?.run {
                    showLoading()
                    showContent()
                }
            }
            ResultStatus.FAILED -> {
                (view() as CheckoutView?)?.run {
                    hideLoading()
                    hideErrors()
                    val request = response.data as MenuRequestBase?
                    when (request) {
                        is MenuRequest -> {
                            response.error?.let { error ->
                                if (!ErrorUtils.handleAuthError(error) {
                                        // The retry rebuilds the menu request from the failed
                                        // request's storeId, deliveryMethod and time.
                                        runAuthAction { loadMenu(request.storeId, request.deliveryMethod, request.time) }
                                    }) {
                                    if (!ErrorUtils.handleNetworkError(error) { dismissError() }) {
                                        (view() as CheckoutView?)?.showError(
                                            ErrorUtils.getErrorMessage(error, context) ?: context.resources.getString(
                                                R.string.default_error
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        else -> { }
                    }
                }
            }
            else -> {
                (view() as CheckoutView?)?.run {
                    hideLoading()
                    hideErrors()
                }
            }
        }
    }

    /**
     * Unlike the other replies, needsAutoLogin is not checked here. Any menu that does not need
     * manual login goes straight to showMenu.
     */
    private fun handleMenu(menu: Menu) {
        if (menu.needsManualLogin) {
            (view() as CheckoutView?)?.showLoginRequired()
        } else {
            (view() as CheckoutView?)?.showMenu(menu)
        }
    }
    // endregion

    // region consent
    private val consentState = Observer<ConsentResponse> { handleConsent(it) }

    private fun handleConsent(response: ConsentResponse) {
        // The consent is shown when there is no error, or when hasOptions() is anything but false.
        // An error reply whose hasOptions() is false is the only case that is suppressed.
        if (!response.containsError || response.hasOptions() != false) {
            (view() as CheckoutView?)?.showConsent(response)
        }
    }

    /**
     * The case string is passed unchanged into the request. This class has no ResultWrapper
     * observer for consent, so consent loading and failures never reach showLoading or showError
     * here.
     */
    fun updateConsent(case: String) {
        profileConsentRepo.execute(context, ConsentUpdateRequest(case))
    }
    // endregion

    // region upsell
    private fun handleUpSell(response: BasketResponse) {
        when (response) {
            is UpSellCheckOutResponse -> {
                // Same order as the calculated basket. Manual login prompts, auto login alone
                // shows nothing, and otherwise the upsell is shown.
                when {
                    response.needsManualLogin -> {
                        (view() as CheckoutView?)?.showLoginRequired()
                    }
                    !response.needsAutoLogin -> {
                        (view() as CheckoutView?)?.showUpSell(response)
                    }
                }
            }
        }
    }

    /**
     * Upsell shares basketRepo rather than having its own repository. Its reply reaches
     * upSellState, and a failure delivered to handleBasketStatus falls to the plain else branch.
     */
    fun requestUpSell(basket: Basket) {
        basketRepo.execute(context, UpSellRequest(basket))
    }
    // endregion
    // endregion

    // region getters
    fun getProfileDetailHandle() = profileDetailRepo.handle()
    fun getProfileDetailState() = profileDetailState

    fun getProfileUpdateState() = profileUpdateState

    fun getAutoSignInState() = autoSignInState

    /**
     * Both basket handle getters return basketRepo.handle(), so status and fetch are served by the
     * same repository.
     */
    fun getBasketStatusHandle() = basketRepo.handle()
    fun getBasketFetchHandle() = basketRepo.handle()
    fun getBasketStatusState() = basketStatusState
    fun getBasketResponseState() = basketResponseState

    fun getAuthHandle() = authRepo.handle()

    fun getCouponHandle() = couponRepo.handle()
    fun getCouponStatusState() = couponStatusState
    fun getCouponState() = couponState

    /**
     * The card, payment-methods and PayPal observers all depend on this one everyPayCardsRepo
     * handle.
     */
    fun getCardsHandle() = everyPayCardsRepo.handle()
    fun getCardState() = cardState
    fun getPaymentMethodsState() = paymentMethodsState
    fun getPayPalState() = payPalState
    fun getInvoicesHandle() = invoicesRepo.handle()
    fun getInvoicesStatusState() = invoicesStatusState
    fun getInvoicesState() = invoicesState

    fun getConsentHandle() = profileConsentRepo.handle()
    fun getConsentState() = consentState

    /**
     * No separate handle exists for upsell; its work is cancelled with the basket repository
     * handles.
     */
    fun getUpSellState() = upSellState

    fun getMenuHandle() = menuRepo.handle()
    fun getMenuStatusState() = menuStatusState
    fun getMenuState() = menuState
    // endregion

    override fun onCleared() {
        // cancel() yields a function that is invoked at once. Every handle is cancelled before
        // super.onCleared runs.
        getProfileDetailHandle().cancel().invoke()
        getBasketStatusHandle().cancel().invoke()
        // This reaches basketRepo.handle() a second time, through the getter that returns the same
        // repository as the line above.
        getBasketFetchHandle().cancel().invoke()
        getAuthHandle().cancel().invoke()
        getCouponHandle().cancel().invoke()
        getCardsHandle().cancel().invoke()
        getInvoicesHandle().cancel().invoke()
        getConsentHandle().cancel().invoke()
        getMenuHandle().cancel().invoke()
        super.onCleared()
    }
}
