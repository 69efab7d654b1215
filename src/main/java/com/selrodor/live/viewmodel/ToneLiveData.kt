/*
 * Merges tones from several ToneSource instances and from direct calls into one stream of CUETone
 * values, each resolved against the services in the latest CUEData. Data arrives through observe.
 * Its observer stores the data, hands it to every source, and rebuilds the tone-to-service maps
 * and demo triggers. It then replays any stored trigger and any tone queued before data existed.
 * Sources start when this LiveData gains active observers and stop when it loses them. resolveTone
 * chooses between empty, live, demo, ignored and service tones, applying UPN cooldowns and
 * persisting or publishing matched triggers.
 */
package com.selrodor.live.viewmodel

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import androidx.annotation.IntRange
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.selrodor.engine.CUETrigger
import com.selrodor.live.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.CUETriggerable
import com.selrodor.live.model.lightshow.LightShow
import com.selrodor.live.model.selfiecam.SelfieCam
import com.selrodor.live.model.trivia.TriviaGame
import com.selrodor.live.model.upn.CUEUpnContainer
import com.selrodor.live.repository.MqttTriggerPublisher
import com.selrodor.live.repository.RestoreTriggerStore
import com.selrodor.live.repository.RestoreTriggerStore.CUETriggerSource
import com.selrodor.live.utils.cache.CueUtils
import com.selrodor.live.utils.mapper.LightShowLoader
import com.selrodor.live.utils.mapper.SelfieCamLoader
import com.selrodor.live.utils.mapper.TriviaGameMapper
import com.selrodor.live.utils.mapper.UpnLoader

/**
 * CUEToneLiveData handles the tone logic
 *
 */
class ToneLiveData(context: Context) : MediatorLiveData<CUETone>() {

    interface TriggerCallback {
        /**
         * Triggered when a new content is available
         * @param mode      the trigger mode
         * @param tone      the tone string
         * @param latency   the detection latency of the trigger
         */
        fun onTrigger(mode: Int, tone: String, latency: Long, source: ToneSource?)
    }

    /**
     * All sources share this receiver. It stamps the trigger with wall-clock time and uses
     * postValue, so it may be called from any thread, including the MQTT handler.
     */
    private inner class TriggerReceiver : TriggerCallback {
        override fun onTrigger(mode: Int, tone: String, latency: Long, source: ToneSource?) {
            if (debug) {
                Log.d(TAG, "heardTrigger($tone, mode=$mode, latency=$latency, source=${source?.getName()})")
            }
            val triggerSource = CUETriggerSource(
                mode,
                tone,
                latency,
                System.currentTimeMillis()
            )
            val cueTone = resolveTone(triggerSource, source)
            postValue(cueTone)
        }
    }

    private val appContext = context.applicationContext
    private val callback = TriggerReceiver()
    // MQTT
    private val publisher = MqttTriggerPublisher(context)

    private val triggerStore = RestoreTriggerStore(context)

    // Services
    private val lightShowLoader = LightShowLoader()
    private val selfieCamLoader = SelfieCamLoader()
    private val triviaLoader = TriviaGameMapper()
    private val upnLoader = UpnLoader()

    /**
     * A non-null value marks that data has arrived; processTone queues tones until then.
     */
    private var lastData: CUEData? = null
    // A tone given before the data came, processed once it has
    private var pendingTone: String? = null
    /**
     * These maps are keyed by tone string and replaced wholesale on each data update; a loader
     * returning null leaves an empty map.
     */
    private var lightShows = mapOf<String, LightShow>()
    private var selfieCams = mapOf<String, SelfieCam>()
    private var triviaGames = mapOf<String, TriviaGame>()
    private var upns = mapOf<String, CUEUpnContainer>()
    /**
     * Keyed by service id and only ever added to, so ids from earlier data stay resolvable by
     * processServiceId.
     */
    private val servicesById = SparseArray<CUETriggerable>()
    private val demoTriggers = HashMap<String, CUETriggerable>()
    /**
     * A fixed set of demo tones from resources; a tone listed here but not registered resolves to
     * an empty tone.
     */
    private val demoTones = appContext.resources.getStringArray(R.array.cue_demo_triggers).toMutableSet()


    /**
     * Every source receives the same callback; start, stop and data updates reach them in this
     * order.
     */
    private val sources = ArrayList<ToneSource>()
    init {
        sources.add(CueEngineToneSource(context, callback))
        sources.add(CueBroadcastToneSource(context, callback))
        sources.add(MqttToneSource(context, callback))
    }

    companion object {
        private const val TAG = "CUEToneLiveData"
        /**
         * Enable/disable debug logging
         */
        private const val debug = false
    }

    private val cueDataObserver = Observer<CUEData?> { data ->
        if (debug) Log.d(TAG, "CUEData update " + if (data != null) "successful" else "failed")
        if (data != null) {
            lastData = data

            // Start listening only if services exists
            val services = data.services
            // Without services only lastData is set: sources are not told, maps stay as they were,
            // and a pending tone is not processed.
            if (services != null) {
                for(source in sources) {
                    source?.onCueData(data)
                }

                // MQTT
                publisher.applyCueData(data)

                // Services
                lightShows = lightShowLoader.load(data) ?: emptyMap()
                selfieCams = selfieCamLoader.load(data) ?: emptyMap()
                triviaGames = triviaLoader.load(data) ?: emptyMap()
                upns = upnLoader.load(data) ?: emptyMap()

                registerServices(services.lightShows)
                registerServices(services.selfieCams)
                registerServices(services.triviaGames)
                registerServices(services.upns)

                // Register the possible demo triggers
                loadDemoTriggers(data)

                // Send last Trigger if exist
                val lastTrigger = triggerStore.loadTrigger()
                // The restored trigger is resolved with a null source, which is not an
                // MqttToneSource, so a non-demo match is published to MQTT again.
                if (lastTrigger != null) {
                    val cueTone = resolveTone(lastTrigger, null)
                    postValue(cueTone)
                }

                // The pending tone runs last, so it resolves against the freshly loaded maps and
                // demo triggers.
                pendingTone?.let {
                    pendingTone = null
                    processTone(it)
                }
            }
        }
    }

    override fun onActive() {
        if (debug) {
            Log.d(TAG, "onActive()")
        }
        super.onActive()

        // MqttToneSource ignores this call until data has enabled MQTT.
        for (source in sources) {
            source.start()
        }
    }

    override fun onInactive() {
        if (debug) {
            Log.d(TAG, "onInactive()")
        }

        // Sources are stopped before the superclass is told the LiveData went inactive.
        for(source in sources) {
            source?.stop()
        }

        super.onInactive()
    }

    /**
     * Demo triggers are rebuilt from scratch on each update, after the service maps, because
     * registration looks tones up in those maps.
     */
    private fun loadDemoTriggers(data: CUEData) {
        demoTriggers.clear()

        val res = appContext.resources
        // Light Show
        val defaultLsTone = res.getString(R.string.cue_demo_ls_trigger_03)
        registerDemoTrigger(CUETone.TYPE_LIGHT_SHOW, data.demoTriggerLightShow, defaultLsTone)

        // Selfie Cam
        val defaultScTone = res.getString(R.string.cue_demo_sc_trigger_03)
        registerDemoTrigger(CUETone.TYPE_SELFIE_CAM, data.demoTriggerSelfieCam, defaultScTone)

        // Trivia
        val defaultTriviaTone = res.getString(R.string.cue_demo_trivia_trigger_03)
        registerDemoTrigger(CUETone.TYPE_TRIVIA, data.demoTriggerTrivia, defaultTriviaTone)
    }

    /**
     * A null tone, or one not found among services of that type, is retried once with the default.
     * The retry passes a null default, so recursion stops after one level. For example, a missing
     * light-show tone falls back to the resource default; if that is also missing, nothing is
     * registered. Types other than light show, selfie cam and trivia register nothing.
     */
    private fun registerDemoTrigger(type: Int, tone: String?, defaultTone: String?) {
        if (tone == null) {
            if (defaultTone != null) {
                registerDemoTrigger(type, defaultTone, null)
            }
            return
        }
        val service: CUETriggerable? = when (type) {
            CUETone.TYPE_LIGHT_SHOW -> lightShows[tone]
            CUETone.TYPE_SELFIE_CAM -> selfieCams[tone]
            CUETone.TYPE_TRIVIA -> triviaGames[tone]
            else -> return
        }
        if (service != null) {
            demoTriggers[tone] = service
        } else if (defaultTone != null) {
            registerDemoTrigger(type, defaultTone, null)
        }
    }

    /**
     * A later service with the same id overwrites the earlier entry.
     */
    private fun registerServices(serviceList: List<CUETriggerable>?) {
        if (serviceList == null) {
            return
        }
        for (service in serviceList) {
            servicesById.put(service.service.id, service)
        }
    }

    /**
     * Several sources may be added; all of them share the same observer and state.
     */
    fun observe(source: LiveData<CUEData?>) {
        this.addSource(source, cueDataObserver)
    }

    /**
     * Only one tone is queued before data arrives, so a second early tone replaces the first.
     * Direct tones carry latency 0 and a null source.
     */
    fun processTone(tone: String) {
        if (debug) Log.d(
            TAG,
            "processTone($tone)"
        )
        if (lastData == null) {
            pendingTone = tone
            return
        }

        val triggerSource = CUETriggerSource(
            CUETrigger.MODE_TRIGGER,
            tone,
            0,
            System.currentTimeMillis()
        )
        val cueTone = resolveTone(triggerSource, null)
        postValue(cueTone)
    }

    /**
     * Unknown ids post nothing. A known id posts a tone built from the service id with an empty
     * tone string, skipping cooldown, expiry, publishing and saving.
     */
    fun processServiceId(@IntRange(from = 1) id: Int) {
        if (debug) Log.d(
            TAG,
            "processTone($id)"
        )

        val service = servicesById[id]
        if (service != null) {
            if (debug) Log.d(
                TAG,
                "start service from LS ($id)"
            )

            val tone = CUETone.fromLightShow(service.service.id, "", service.type)
            postValue(tone)
        }
    }

    /**
     * Checks run in order: empty, live mode, registered demo, unregistered demo, and then the
     * service lookups. Only service matches reach the expiry check, publishing and persistence.
     */
    private fun resolveTone(triggerSource: CUETriggerSource, source: ToneSource?): CUETone {
        // A null tone becomes the empty string and yields an empty tone.
        val tone: String = triggerSource.tone ?: ""
        if (TextUtils.isEmpty(tone)) {
            return CUETone.empty("")
        }
        // Live mode returns before any demo or service lookup, so latency and timestamp are
        // dropped.
        if (CUETrigger.MODE_LIVE == triggerSource.mode) {
            return CUETone.live(tone)
        }

        val detectionLatency = triggerSource.detectionLatency
        val timestamp = triggerSource.timestamp

        // Demo triggers
        if (demoTriggers.containsKey(tone)) {
            val service = demoTriggers[tone]
            return if (service != null) {
                CUETone.demo(service, tone, detectionLatency, timestamp)
            } else CUETone.empty(tone)
        }

        if (demoTones.contains(tone)) {
            // unregistered tone, still demo, don't do anything, return empty tone
            return CUETone.empty(tone)
        }

        // FIXME this is allocating objects how we can fix it??
        val serviceTone: Pair<CUETriggerable, CUETone>
        // Lookup priority is UPN, trivia, light show, then selfie cam; a tone present in several
        // maps resolves to the first.
        if (upns.containsKey(tone)) {
            val upn = upns[tone] ?: throw RuntimeException("Fail to find service for tone=$tone")
            val cooldown: Long = upn.upn.cooldown

            val now = System.currentTimeMillis()
            // For example, with cooldown 60000, a stored time of 100000 and now 130000, the 30000
            // gap is under 60000, so the tone is empty. At now 170000 the tone passes and 170000
            // is stored. A cooldown of 0 skips both the check and the save.
            val cooldownApplied = cooldown > 0
            val timestampConsume = triggerStore.loadCooldown(tone)
            if (timestampConsume > 0) {
                if (cooldownApplied && now - timestampConsume < cooldown) {
                    // Tone is ignored, upn is still in cooldown
                    return CUETone.empty(tone)
                }
            }

            if (cooldownApplied) {
                triggerStore.saveCooldown(tone, now)
            }
            serviceTone = Pair(upn, CUETone.fromTrigger(upn, tone, detectionLatency, timestamp))
        } else if (triviaGames.containsKey(tone)) {
            val game = triviaGames[tone] ?: throw RuntimeException("Fail to find service for tone=$tone")
            serviceTone = Pair(game, CUETone.fromTrigger(game, tone, detectionLatency, timestamp))
        } else if (lightShows.containsKey(tone)) {
            val service = lightShows[tone] ?: throw RuntimeException("Fail to find service for tone=$tone")
            serviceTone = Pair(service, CUETone.fromTrigger(service, tone, detectionLatency, timestamp))
        } else if (selfieCams.containsKey(tone)) {
            val cam = selfieCams[tone] ?: throw RuntimeException("Fail to find service for tone=$tone")
            serviceTone = Pair(cam, CUETone.fromTrigger(cam, tone, detectionLatency, timestamp))
        } else {
            // Can't find the tone, its finished..
            return CUETone.empty(tone)
        }

        // The next triggers are matching with a supported service
        // check first if they are outside of the window time of their services
        // We will ignore them!
        if (CueUtils.isToneExpired(serviceTone.first, serviceTone.second)) {
            // The cooldown is already saved at this point, so an expired UPN tone still starts its
            // cooldown. The stored restore trigger is cleared so it is not replayed.
            Log.i(TAG, "Trigger is ignored as far it is ourside the show time")
            triggerStore.clearTrigger()
            return CUETone.ignore(serviceTone.first, tone)
        }
        // Triggers heard over MQTT are not published back.
        if (!serviceTone.second.isDemo) {
            // Send tone to MQTT if is not a trigger coming from MQTT
            if (source !is MqttToneSource) {
                publisher.publishTone(serviceTone.second)
            }

            // Save trigger
            if (CueUtils.hasValidLength(serviceTone.first)) {
                // The saved trigger source is what the data observer replays on the next update.
                Log.i(TAG, "Save trigger in case of app restart")
                triggerStore.saveTrigger(triggerSource)
            }
        }
        return serviceTone.second
    }
}
