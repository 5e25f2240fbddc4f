/*
 * Keeps track of the activity currently in front and turns its lifecycle into one stream of
 * events. Application-wide callbacks pass each created or resumed activity that is both a
 * LifecycleOwner and an ActivityResultRegistryOwner to update. update keeps a weak reference to
 * that activity and attaches one shared lifecycle observer, whose callbacks write OnCreate,
 * OnResume, OnPause or OnDestroy into a single state flow. When one activity replaces another,
 * update detaches the observer from the old one and writes the events it will no longer report.
 * created, resumed and resumes are views derived from that flow, and nothing is emitted until init
 * is called with the Application.
 */
package pellevan.saykit.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import pellevan.saykit.ServiceLocator
import pellevan.saykit.a.ActivityEvent
import pellevan.saykit.a.PlayingTimeSwitch
import pellevan.saykit.common.NotificationTracker
import pellevan.saykit.feature.playing_time.PlayingTimeManager
import pellevan.saykit.platform.Logger

@SuppressLint("StaticFieldLeak")
internal object CurrentActivity {
    /**
     * Only the WithActivity events carry an activity, so the derived flows turn OnDestroy and
     * OnInitialized into null.
     */
    sealed interface Event : ActivityEvent {
        sealed interface WithActivity : Event {
            val activity: Activity

            class OnCreate internal constructor(override val activity: Activity) : WithActivity
            class OnResume internal constructor(override val activity: Activity) : WithActivity
            class OnPause internal constructor(override val activity: Activity) : WithActivity
        }

        object OnDestroy : Event
        object OnInitialized : Event
    }

    private val coroutineScopeLogic: CoroutineScope by ServiceLocator.coroutineScopeLogic
    private val logger: Logger by ServiceLocator.logger
    private val notificationTracker: NotificationTracker by ServiceLocator.notificationTracker
    val playingTimeManager: PlayingTimeManager by ServiceLocator.playingTimeManager
    /**
     * Starts at OnInitialized, so the derived flows first emit null. As a StateFlow it keeps only
     * the latest event, so a slow collector can miss an OnPause that is quickly followed by
     * OnDestroy. Two OnDestroy writes in a row emit only once, because the singleton is equal to
     * itself.
     */
    private val eventsMutableStateFlow = MutableStateFlow<ActivityEvent>(Event.OnInitialized)
    /**
     * One instance is shared by every tracked activity. The casts hold because only update adds
     * it, and update only accepts an Activity. onDestroy detaches it so a dead activity no longer
     * refers to it.
     */
    private val lifecycleObserver: LifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            onCreate(owner as Activity)
        }

        override fun onResume(owner: LifecycleOwner) {
            onResume(owner as Activity)
        }

        override fun onPause(owner: LifecycleOwner) {
            onPause(owner as Activity)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            onDestroy(owner as Activity)
        }
    }
    /**
     * Weak, so this singleton does not keep a finished activity alive; it is null until the first
     * update.
     */
    private var weakReference: WeakReference<Activity>? = null
    @Deprecated("Use GameActivity")
    suspend fun waitActivity() = eventsMutableStateFlow.filterIsInstance<Event.WithActivity>().first().activity
    /**
     * Example: OnCreate(A), OnResume(A), OnPause(A), OnDestroy emits A and then null, because the
     * comparison is by identity and the same A repeats.
     */
    val created: Flow<Activity?> = flow {
        eventsMutableStateFlow.collect {
            when (it) {
                is Event.WithActivity -> emit(it.activity)
                else -> emit(null)
            }
        }
    }.distinctUntilChanged { old, new -> new === old }
    /**
     * Example: OnCreate(A), OnResume(A), OnPause(A) emits null, A, null.
     */
    val resumed: Flow<Activity?> = flow {
        eventsMutableStateFlow.collect {
            when (it) {
                is Event.WithActivity.OnResume -> emit(it.activity)
                else -> emit(null)
            }
        }
    }.distinctUntilChanged { old, new -> new === old }
    /**
     * Lazily starts upstream collection at the first subscriber and never stops it; until then the
     * value is false.
     */
    val resumes: StateFlow<Boolean> = resumed.map { it != null }.stateIn(coroutineScopeLogic, SharingStarted.Lazily, false)

    /**
     * Only the launch extras of the first accepted activity reach notificationTracker.
     */
    private var isFirstLaunch = true

    @Synchronized
    private fun onCreate(activity: Activity) {
        logger.logDebug("[CurrentActivity][onCreate] activity=$activity")
        eventsMutableStateFlow.value = Event.WithActivity.OnCreate(activity)
    }

    @Synchronized
    private fun onResume(activity: Activity) {
        logger.logDebug("[CurrentActivity][onResume] activity=$activity")
        eventsMutableStateFlow.value = Event.WithActivity.OnResume(activity)
    }

    @Synchronized
    private fun onPause(activity: Activity) {
        logger.logDebug("[CurrentActivity][onPause] activity=$activity")
        eventsMutableStateFlow.value = Event.WithActivity.OnPause(activity)
    }

    @Synchronized
    private fun onDestroy(activity: Activity) {
        logger.logDebug("[CurrentActivity][onDestroy] activity=$activity")
        eventsMutableStateFlow.value = Event.OnDestroy
    }

    @Synchronized
    fun <T> update(newActivity: T) where T : Activity, T : ActivityResultRegistryOwner, T : LifecycleOwner {
        // init calls this on both create and resume, so the identity check below stops the second
        // call for the same activity and the observer is added only once.
        if (newActivity.isDestroyed) return
        if (newActivity.isFinishing) return
        val oldActivity = weakReference?.get()
        if (newActivity === oldActivity) return
        logger.logDebug("[CurrentActivity][update] activity=$newActivity")
        weakReference = WeakReference(newActivity)
        if (isFirstLaunch) {
            isFirstLaunch = false
            notificationTracker.init(newActivity.intent.extras)
        }
        if (oldActivity != null) {
            // Emit the pause/destroy events the replaced activity will no longer report
            (oldActivity as LifecycleOwner).lifecycle.apply {
                // Detached first so the old activity's real pause and destroy callbacks cannot
                // later overwrite events for the new one.
                removeObserver(lifecycleObserver)
                // Example: if A is RESUMED when B arrives, the flow gets OnPause(A) and then
                // OnDestroy; INITIALIZED and DESTROYED emit nothing.
                when (currentState) {
                    Lifecycle.State.INITIALIZED -> {}
                    Lifecycle.State.CREATED -> onDestroy(oldActivity)
                    Lifecycle.State.STARTED -> onDestroy(oldActivity)
                    Lifecycle.State.RESUMED -> {
                        onPause(oldActivity)
                        onDestroy(oldActivity)
                    }

                    Lifecycle.State.DESTROYED -> {}
                }
            }
        }
        // addObserver replays events up to the new activity's current state, so an activity that
        // is already resumed produces OnCreate and OnResume at once.
        newActivity.lifecycle.addObserver(lifecycleObserver)
    }

    private var isRegistered = false

    /**
     * Registers the one lifecycle listener that feeds this object and GameActivity: each created
     * or resumed activity that has a lifecycle and a result registry becomes the current one.
     */
    @Synchronized
    fun init(application: Application) {
        // Without this, a second call would register another set of callbacks, and every event
        // would reach update twice.
        if (isRegistered) return
        isRegistered = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Resume is handled as well as create, so an activity that returns to the front
            // becomes current again.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = updateIfTracked(activity)
            override fun onActivityResumed(activity: Activity) = updateIfTracked(activity)
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun updateIfTracked(activity: Activity) {
        // update needs both interfaces; this check lets the smart cast satisfy its type bounds.
        if (activity is ActivityResultRegistryOwner && activity is LifecycleOwner) update(activity)
    }

    init {
        // Runs after the property initializers, on the object's first access, so this coroutine is
        // launched once per process.
        coroutineScopeLogic.launch(block = PlayingTimeSwitch())
    }
}
