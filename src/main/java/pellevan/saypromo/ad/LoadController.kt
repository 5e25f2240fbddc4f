/*
 * Drives one ad through EmptyState, LoadingState, LoadedState and DisplayedState, switching to
 * DestroyedState on timeout, load failure or show error. load starts a timeout coroutine and an
 * AdLoadCoroutine in this ad's scope. onTimeout, onLoadFailed and onLoadSuccess act only while the
 * state is still LoadingState, so the first of them to take the monitor decides the outcome and
 * the rest return. Every ending queues a tracking URL through debugReporter when a response
 * exists, logs a debug event and reports to the caller's callback. The failure and timeout endings
 * also clear this ad's cache.
 */
package pellevan.saypromo.ad

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import pellevan.saypromo.SayPromoAd
import pellevan.saypromo.SayPromoAdLoadCallback
import pellevan.saypromo.SayPromoAdLoadError
import pellevan.saypromo.SayPromoAdShowCallback
import pellevan.saypromo.SayPromoAdShowError
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.DefaultCoroutineScope
import pellevan.shared.util.clear
import pellevan.shared.util.ignoreErrorCoroutineContext
import pellevan.shared.util.nonCancelableCoroutineContext
import pellevan.shared.util.orEmpty

internal class LoadController(
    initialState: EmptyState,
    val services: Services,
) : Services by services, SayPromoAd {

    /**
     * load, show and the three load-outcome methods replace this while holding the controller's
     * monitor.
     */
    var state: AdStatus = initialState

    val scope = DefaultCoroutineScope()

    fun formatCurrentTime() = services.dateTimeFormatter.format(services.currentDuration.value)

    /**
     * Starts the load of an ad that has none yet: the timeout and the load coroutine, both in this
     * ad's scope.
     */
    override fun load(callback: SayPromoAdLoadCallback) {
        synchronized(this) {
            // Any state other than EmptyState logs request_invalid_state and returns, so a
            // repeated load call only logs.
            val s = state as? EmptyState ?: return logInvalidState(state, "load")
            val request = AdRequest(services.currentDuration.value, s.id, s.source, s.bid)
            // The response starts as null, so a timeout or failure before a response is attached
            // queues no error URL.
            state = LoadingState(request, callback, null)
            scope.launch(block = timeoutBlock(this))
            // The load coroutine runs on the configured IO dispatcher and receives the original
            // EmptyState.
            scope.launch(adConfig.ioDispatcher) { AdLoadCoroutine(this@LoadController, request, s).run() }
        }
    }

    /**
     * Hands a loaded ad to the screen of the activity's orientation, through the show queue.
     */
    override fun show(activity: Activity, callback: SayPromoAdShowCallback) {
        synchronized(this) {
            val s = state as? LoadedState ?: return logInvalidState(state, "show")
            // The state changes before the activity starts, so a second show call only logs an
            // invalid state.
            state = DisplayedState(s.response, s.request, callback)
            synchronized(showQueue) {
                // The show parameters are published under showQueue's own lock, the same lock
                // onShowError takes to reset current to null.
                showQueue.current = AdShowParams(this, s.request, s.response.creativeSettings, s.response.templateSettings)
            }
        }
        // The activity starts outside both locks.
        activity.startActivity(Intent(activity, AdActivity.screenFor(activity)))
    }

    @Synchronized
    fun onTimeout() {
        val s = state as? LoadingState ?: return
        val request = s.request

        state = DestroyedState(
            request = request,
        )

        queueErrorUrl(s.response, "Cancel: internal")

        logEvent(this, request, "request_end_cancel", "internal")

        launchCacheClear(request.id)

        val e = SayPromoAdLoadError.Timeout(
            message = "Timeout error (${DelayConfig.timeout})",
        )

        s.callback.onError(e)
    }

    fun onLoadFailed(
        t: Throwable,
    ) {
        synchronized(this) {
            val s = state as? LoadingState ?: return
            val request = s.request

            state = DestroyedState(
                request = request,
            )

            // Each SayPromoThrowable subtype maps to the load error of the same name; any other
            // throwable becomes Unknown.
            val e = when (t) {
                is SayPromoThrowable.IoFile -> {
                    SayPromoAdLoadError.IoFile(
                        message = t.toErrorMessage(),
                    )
                }

                is SayPromoThrowable.IoServer -> {
                    SayPromoAdLoadError.IoServer(
                        message = t.toErrorMessage(),
                    )
                }

                is SayPromoThrowable.NoFill -> {
                    SayPromoAdLoadError.NoFill(
                        message = t.toErrorMessage(),
                    )
                }

                is SayPromoThrowable.NoInternet -> {
                    SayPromoAdLoadError.NoInternet(
                        message = t.toErrorMessage(),
                    )
                }

                is SayPromoThrowable.NoSpace -> {
                    SayPromoAdLoadError.NoSpace(
                        message = t.toErrorMessage(),
                    )
                }

                is SayPromoThrowable.Parse -> {
                    SayPromoAdLoadError.Parse(
                        message = t.toErrorMessage(),
                    )
                }

                is SayPromoThrowable.Server -> {
                    SayPromoAdLoadError.Server(
                        message = t.toErrorMessage(),
                    )
                }

                else -> {
                    SayPromoAdLoadError.Unknown(
                        message = t.toErrorMessage(),
                    )
                }
            }

            // The error message is reported as the "extra" parameter of the error URL.
            queueErrorUrl(
                response = s.response,
                extra = e.message,
            )

            // A generic end event is sent first, then one named after the error type.
            logEvent(this, request, "request_end_error")

            when (e) {
                is SayPromoAdLoadError.IoFile -> {
                    logEvent(this, request, "request_error_io_file", e.message)
                }
    
                is SayPromoAdLoadError.IoServer -> {
                    logEvent(this, request, "request_error_io_server", e.message)
                }
    
                is SayPromoAdLoadError.NoFill -> {
                    logEvent(this, request, "request_error_no_fill", e.message)
                }
    
                is SayPromoAdLoadError.NoInternet -> {
                    logEvent(this, request, "request_error_no_internet", e.message)
                }
    
                is SayPromoAdLoadError.NoSpace -> {
                    logEvent(this, request, "request_error_no_space", e.message)
                }
    
                is SayPromoAdLoadError.Parse -> {
                    logEvent(this, request, "request_error_parse", e.message)
                }
    
                is SayPromoAdLoadError.Server -> {
                    logEvent(this, request, "request_error_server", e.message)
                }
    
                else -> {
                    logEvent(this, request, "request_error_unknown", e.message)
                }
            }

            // The cache clear is launched before the callback runs, so the callback sees the ad
            // already destroyed.
            launchCacheClear(request.id)

            s.callback.onError(e)
        }
    }

    fun onLoadSuccess(
        response: PreparedAdResponse,
    ) {
        synchronized(this) {
            val s = state as? LoadingState ?: return
            val request = s.request

            state = LoadedState(
                response = response,
                request = request,
            )

            // setQueryParameter replaces any client_time already present in the tracking URL.
            val url = response.trackLoadUrl.newBuilder()
                .setQueryParameter("client_time", formatCurrentTime().orEmpty)
                .build()

            debugReporter.addPendingUrl(
                url = url,
            )

            logEvent(this, request, "request_end_success")

            // The callback receives this controller as the loaded ad.
            s.callback.onSuccess(this)
        }
    }

    private fun queueErrorUrl(
        response: PreparedAdResponse?,
        extra: String?,
    ) {
        // Without a response there is no error URL to report, so nothing is queued.
        if (response == null) return

        val url = response.trackErrorUrl.newBuilder()
            .setQueryParameter("client_time", formatCurrentTime().orEmpty)
            .setQueryParameter("extra", extra.orEmpty)
            .build()

        debugReporter.addPendingUrl(
            url = url,
        )
    }

    fun onShowError(
        response: PreparedAdResponse,
        request: AdRequest,
        callback: SayPromoAdShowCallback,
        e: SayPromoAdShowError,
    ) {
        // Unlike the load outcomes, this path does not check the current state before destroying
        // it.
        state = DestroyedState(
            request = request,
        )

        queueErrorUrl(response, e.message)

        logEvent(this, request, "view_error", e.message)

        with(showQueue) {
            synchronized(this) {
                current = null
            }
        }

        launchCacheClear(request.id)

        callback.onError(
            error = e,
            ad = this,
        )
    }

    fun launchCacheClear(
        requestId: String,
    ) {
        // Every path that ends in DestroyedState calls this with the request id whose cached files
        // are to be removed.
        scope.clear()
        scope.launch(adConfig.ioDispatcher + ignoreErrorCoroutineContext + nonCancelableCoroutineContext) {
            CacheClearCoroutine(
                controller = this@LoadController,
                requestId = requestId,
            ).run()
        }
    }

    fun logInvalidState(
        state: AdStatus,
        action: String,
    ) {
        val message = "$action: "

        // EmptyState holds no request, so one is built from the current time, id and source,
        // without a bid, only for logging.
        val (request, prefix) = when (state) {
            is DestroyedState ->
                state.request to "Destroyed"

            is DisplayedState ->
                state.request to "Displayed"

            is EmptyState ->
                AdRequest(
                    startTimestamp = services.currentDuration.value,
                    id = state.id,
                    source = state.source,
                ) to "Empty"

            is LoadedState ->
                state.request to "Loaded"

            is LoadingState ->
                state.request to "Loading"
        }

        // Example: show called while loading logs the extra "show: Loading".
        logEvent(this, request, "request_invalid_state", message + prefix)
    }

    companion object {
        fun logEvent(
            controller: LoadController,
            request: AdRequest,
            name: String,
            extra: String? = null,
        ) {
            // The last argument is always null.
            controller.debugReporter.sendDebugEvent(request, name, extra, null)
        }

        /**
         * Example: body {"a" to "1", "" to "x", "b" to null, "c" to " "} sets only a=1. A null
         * body leaves the builder unchanged. The builder is returned for chaining.
         */
        fun HttpUrl.Builder.addParams(
            body: Map<String, String?>?,
            transform: HttpUrl.Builder.(
                key: String,
                value: String?,
            ) -> Unit = { key, value ->
                setQueryParameter(key, value.orEmpty)
            },
        ) = this.apply {
            body
                ?.asSequence()
                // Entries with a blank key or a missing/blank value are skipped
                ?.filter { (key, value) ->
                    key.isNotBlank() && !value.isNullOrBlank()
                }
                ?.forEach { (key, value) ->
                    transform(key, value)
                }
        }
    }
}
