/*
 * Fires one-off and repeating analytics events for player milestones: level attempts and
 * completions, session counts, days since first start, total ad time and tutorial completion. On
 * creation it reads its counters and the already-sent event names from PlayerPrefs. It builds its
 * event list from the remote config's comma-separated ping_events string, and it stays inactive
 * when disable_settings_ping_events is 1. Each public method updates a counter and persists it
 * through a setter that writes PlayerPrefs. It then passes candidate event names to
 * CheckAndTrackEvent, which sends only names found in the remote list.
 */
package pellevan.saykit.domain

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import pellevan.saykit.SKManager
import pellevan.saykit.ServiceLocator
import pellevan.saykit.data.UserStateServiceData
import pellevan.saykit.unity.JsonUtility
import pellevan.saykit.unity.PlayerPrefs
import pellevan.shared.platform.CurrentDuration

object UserStateService {
    private val currentDuration: CurrentDuration
        get() = ServiceLocator.currentDuration.value
    private val storage
        get() = ServiceLocator.storage.value

    private var _enabled = false
    private var _events: MutableList<String> = mutableListOf()
    private var _sentEventsData = UserStateServiceData()
    private val _everyCompletedLevelList: MutableList<Int> = mutableListOf()
    private val _sessionDayList: MutableList<Int> = mutableListOf()
    private val _adMinutes: MutableList<Int> = mutableListOf()
    private val _everyAttemptLevelList: MutableList<Int> = mutableListOf()

    //PlayerPrefs
    private const val SAYKIT_US_ATTEMPT_COUNT = "SAYKIT_US_ATTEMPT_COUNT"
    private const val SAYKIT_US_AD_SPENT_SECONDS = "SAYKIT_US_AD_SPENT_SECONDS"
    private const val SAYKIT_US_START_SESSION_COUNT = "SAYKIT_US_START_SESSION_COUNT"
    private const val SAYKIT_US_G_TUTORIAL_FINISH = "SAYKIT_US_G_TUTORIAL_FINISH"
    private const val SAYKIT_US_SENT_EVENTS = "SAYKIT_US_SENT_EVENTS"
    private const val SAYKIT_US_MIN_LEVEL_COUNT = "SAYKIT_US_MIN_LEVEL_COUNT"

    /**
     * A name missing from the remote list is silently dropped. A repeating event is sent on every
     * call. A one-off event is sent only the first time, and is then added to _sentEventsData and
     * saved as JSON, so it is not sent again after a restart.
     */
    private fun CheckAndTrackEvent(
        _eventName: String,
        _every: Boolean
    ){
        if(_events.contains(_eventName)){
            if(_every){
                SendEvent(_eventName)
            }
            else if(!_sentEventsData.sentEvents.contains(_eventName)){
                _sentEventsData.sentEvents.add(_eventName)
                SendEvent(_eventName)
                val _json: String = JsonUtility.ToJson<UserStateServiceData>(_sentEventsData)
                PlayerPrefs.SetString(SAYKIT_US_SENT_EVENTS, _json)
                SayKitDebug.Log("UserStateService: Events JSON: $_json")
            }
        }
    }

    private fun GenerateEvents(){
        // Spaces are removed before splitting, so "level_attempt_1, ad_time_10" gives two exact
        // names to match in CheckAndTrackEvent.
        val _remoteEvents = SKManager.remoteConfig.settings.ping_events.replace(" ", "")
        _events = _remoteEvents.split(',').toMutableList()

        SayKitDebug.Log("UserStateService: remoteEvents:${_remoteEvents}")

        // Besides exact-name matching, some entries also fill threshold lists. For example,
        // "level_completed_every_5" adds 5 to _everyCompletedLevelList, "session_day_3" adds 3 to
        // _sessionDayList, and "ad_time_10" adds 10 minutes to _adMinutes. Entries such as
        // "level_completed_3" only take part in matching.
        for(el in _events){
            val _s = el.split('_')
            if (_s.size < 3) continue;

            if(_s[0] == "level" && _s[1] == "completed" && _s[2] == "every"){
                _everyCompletedLevelList.add(_s[3].toInt())
            }
            if(_s[0] == "level" && _s[1] == "attempt" && _s[2] == "every"){
                _everyAttemptLevelList.add(_s[3].toInt())
            }
            if(_s[0] == "session" && _s[1] == "day"){
                _sessionDayList.add(_s[2].toInt())
            }
            if(_s[0] == "ad" && _s[1] == "time"){
                _adMinutes.add(_s[2].toInt())
            }
        }
    }

    private fun SendEvent(_eventName: String) {
        SayKitDebug.Log("UserStateService: SendEvent: $_eventName")
        ExternalEventManager.TrackFirebaseEvent(_eventName, "")
        ExternalEventManager.TrackFacebookEvent(_eventName, "")
        AnalyticsEvent.trackEvent(_eventName)
    }

    private var _adSpentSeconds = 0
    private var _attemptCount = 0
    private var _minLevel = 0
    private var _sessionCount = 0

    /**
     * These setters write through to PlayerPrefs. init() assigns the backing fields directly, so
     * loading values does not write them straight back.
     */
    private var adSpentSeconds: Int
        get() = _adSpentSeconds
        set(value) {
            _adSpentSeconds = value
            PlayerPrefs.SetInt(SAYKIT_US_AD_SPENT_SECONDS, value)
        }

    private var attemptCount: Int
        get() = _attemptCount
        set(value) {
            _attemptCount = value
            PlayerPrefs.SetInt(SAYKIT_US_ATTEMPT_COUNT, value)
        }

    private var minLevel: Int
        get() = _minLevel
        set(value) {
            _minLevel = value
            PlayerPrefs.SetInt(SAYKIT_US_MIN_LEVEL_COUNT, value)
        }

    private var sessionCount: Int
        get() = _sessionCount
        set(value) {
            _sessionCount = value
            PlayerPrefs.SetInt(SAYKIT_US_START_SESSION_COUNT, value)
        }

    private fun init() {
        // When this is false, nothing is loaded and every public method returns at once.
        _enabled = SKManager.remoteConfig.runtime.disable_settings_ping_events != 1
        if (!_enabled) return

        _attemptCount = PlayerPrefs.GetInt(SAYKIT_US_ATTEMPT_COUNT)
        _adSpentSeconds = PlayerPrefs.GetInt(SAYKIT_US_AD_SPENT_SECONDS)
        _sessionCount = PlayerPrefs.GetInt(SAYKIT_US_START_SESSION_COUNT)
        _minLevel = PlayerPrefs.GetInt(SAYKIT_US_MIN_LEVEL_COUNT)
        val _sentEvents = PlayerPrefs.GetString(SAYKIT_US_SENT_EVENTS)

        // An unparsable stored JSON is replaced by an empty record, so every one-off event can
        // fire again.
        _sentEventsData = try {
            JsonUtility.FromJson<UserStateServiceData>(_sentEvents)
        } catch (e: Throwable) {
            UserStateServiceData()
        }

        GenerateEvents()

        SayKitDebug.Log("UserStateService: SentEvents: $_sentEvents")
    }

    fun AddAdSpent(_seconds: Int) {
        if (!_enabled) return

        var _s = _seconds
        // Each call adds between 0 and 40 seconds. The following check stops adding once fewer
        // than s+5 seconds of Int headroom remain, so the total cannot overflow.
        if (_s > 40) _s = 40
        if (_s < 0) _s = 0
        if ((Int.MAX_VALUE - adSpentSeconds) < _s + 5) return
        adSpentSeconds += _s

        // Example: the total goes from 590 to 605 and _adMinutes holds 10. Since 605 is at least
        // 600, "ad_time_10" fires, and only once because it is one-off.
        for(i in _adMinutes.indices){
            if(adSpentSeconds >= _adMinutes[i] * 60){
                CheckAndTrackEvent("ad_time_" + _adMinutes[i], false)
            }
        }
    }

    fun FinishTutorial() {
        if (!_enabled) return
        // This does not go through CheckAndTrackEvent, so it is sent whether or not the remote
        // list names it. It fires once, while the stored flag reads 0.
        if (PlayerPrefs.GetInt(SAYKIT_US_G_TUTORIAL_FINISH) == 0) {
            SendEvent("tutorial_completed")
            PlayerPrefs.SetInt(SAYKIT_US_G_TUTORIAL_FINISH, 1)
        }
    }

    fun LevelAttempt() {
        if (!_enabled) return
        if (attemptCount > Int.MAX_VALUE - 5) return

        attemptCount++

        CheckAndTrackEvent("level_attempt_" + attemptCount, false)

        for(i in _everyAttemptLevelList.indices){
            // Example: with 5 in the list, attempts 5, 10 and 15 each send "level_attempt_every_5"
            // again.
            if(attemptCount % _everyAttemptLevelList[i] == 0){
                CheckAndTrackEvent("level_attempt_every_" + _everyAttemptLevelList[i], true)
            }
        }
    }

    fun LevelComplete(level: Int) {
        if (!_enabled) return
        var _start_level = minLevel
        if (_start_level <= level) {
            // Catches up on skipped levels. With minLevel 3 and level 6, completion events go out
            // for 3, 4, 5 and 6, and levels already sent are skipped by the one-off check. If
            // level is below minLevel, nothing fires here.
            while (_start_level <= level) {
                CheckAndTrackEvent("level_completed_" + _start_level, false)
                // Stopping here prevents _start_level++ from wrapping to Int.MIN_VALUE when level
                // is Int.MAX_VALUE, which would make the loop run forever.
                if (_start_level == level) {
                    break
                }
                _start_level++
            }
        }

        // Set even when level is below the stored value, so the next catch-up starts from this
        // level.
        minLevel = level

        for(i in _everyCompletedLevelList.indices){
            // Tested against the level number, not a completion count. So level 10 sends
            // "level_completed_every_5", whichever levels came before it.
            if(level % _everyCompletedLevelList[i] == 0){
                CheckAndTrackEvent("level_completed_every_" + _everyCompletedLevelList[i], true)
            }
        }
    }

    fun SessionStart() {
        if (!_enabled) return
        if (sessionCount > Int.MAX_VALUE - 5) return
        sessionCount++
        CheckAndTrackEvent("session_started_" + sessionCount, false)

        // A zero first-start time means none is recorded, so day events are skipped for this
        // session.
        val firstStartTime = storage.firstStartTime.takeIf { it != Duration.ZERO } ?: return
        _sessionDayList.forEach {
            // Example: first start was 3.5 days ago and the list holds 1, 3 and 7. Then
            // session_day_1 and session_day_3 fire unless they were sent before, and session_day_7
            // waits for a later session.
            if (currentDuration.value - firstStartTime >= it.toDuration(DurationUnit.DAYS)) {
                CheckAndTrackEvent("session_day_$it", false)
            }
        }
    }

    // Runs after all fields above have been initialized
    init {
        init()
    }
}
