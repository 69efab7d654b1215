/*
 * Wraps one MQTT client that connects when the repository is constructed and hands incoming
 * messages to listeners registered per topic. The subscriptions map is the shared state: subscribe
 * records the listener first, then asks the broker only if the initial connect is no longer
 * pending and the client is connected. Listeners recorded too early are sent to the broker later
 * by resubscribeAll, which runs when the first connect succeeds and on every automatic reconnect.
 * Payloads travel as UTF-8 strings both ways.
 */
package com.selrodor.live.repository

import android.content.Context
import android.util.Log
import com.selrodor.live.R
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage

class MqttRepository(context: Context) {

    companion object {
        private val debug = false
        private const val tag = "CUEMqttRepository"
    }

    /**
     * Maps a topic to its listeners, in insertion order, so resubscription follows registration
     * order; unsubscribe can leave a topic here with an empty set.
     */
    private val subscriptions = LinkedHashMap<String, MutableSet<MessageListener>>()

    private val callback = object : MqttCallbackExtended {
        override fun connectComplete(reconnect: Boolean, serverURI: String?) {
            if (debug) {
                Log.i(tag, "Connection to MQTT established. reconnect=$reconnect")
            }
            // The first connect is not handled here but in the connect listener's onSuccess, which
            // calls resubscribeAll itself.
            if (reconnect) {
                resubscribeAll()
            }
        }

        override fun connectionLost(cause: Throwable?) {
            if (debug) {
                Log.w(tag, "Connection to MQTT server is lost", cause)
            }
        }

        override fun messageArrived(topic: String, message: MqttMessage) {
            // The broker's topic string is used as an exact key, so a message whose topic has no
            // entry reaches no listener.
            val payload = String(message.payload, Charsets.UTF_8)
            subscriptions[topic]?.forEach {
                it.onMessage(topic, payload)
            }
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) {
            // NOP
        }
    }

    /**
     * A fresh client id is generated for each repository instance.
     */
    private val client = MqttAndroidClient(
        context.applicationContext,
        context.getString(R.string.cue_mqtt_connection_url),
        MqttAsyncClient.generateClientId()
    )

    /**
     * Holds the initial connect token while it is in flight; subscribe checks it to defer broker
     * calls until onSuccess clears it.
     */
    private var pendingToken: IMqttToken? = null

    init {
        client.setCallback(callback)
        val options = MqttConnectOptions()
        // Automatic reconnect is what makes connectComplete run with reconnect=true, and a
        // non-clean session asks the broker to keep session state across it.
        options.isAutomaticReconnect = true
        options.isCleanSession = false
        try {
            pendingToken = client.connect(options, null, object : ActionLogger("mqtt connection") {
                override fun onSuccess(token: IMqttToken?) {
                    super.onSuccess(token)
                    val disconnectedOps = DisconnectedBufferOptions()
                    disconnectedOps.isBufferEnabled = true
                    // While offline, the client buffers at most one message.
                    disconnectedOps.bufferSize = 1
                    client.setBufferOpts(disconnectedOps)

                    // This must come before resubscribeAll, because subscribe returns early while
                    // the token is set and incomplete.
                    pendingToken = null
                    resubscribeAll()
                }
            })
        } catch (e: MqttException) {
            if (debug) {
                Log.e(tag, "Failed to connect to server", e)
            }
        }
    }

    /**
     * Issues one broker subscribe per listener, so a topic with three listeners is subscribed
     * three times; re-adding a listener leaves its set unchanged.
     */
    private fun resubscribeAll() {
        for (topic in subscriptions.keys) {
            subscriptions[topic]?.forEach { listener ->
                subscribe(topic, listener)
            }
        }
    }

    /**
     * The broker is unsubscribed only when the last listener of a topic is removed; an unknown
     * topic is ignored.
     */
    fun unsubscribe(topic: String, listener: MessageListener) {
        subscriptions[topic]?.let {
            it.remove(listener)
            if (it.isEmpty()) {
                client.unsubscribe(topic)
            }
        }
    }

    fun publish(topic: String, payload: String) {
        val data = payload.toByteArray(Charsets.UTF_8)
        // Sends with QoS 2 and the retained flag off.
        client.publish(topic, data, 2, false, null, ActionLogger("publish-$topic"))
    }

    fun subscribe(topic: String, listener: MessageListener) {
        try {
            val listeners = subscriptions.getOrPut(topic) { mutableSetOf() }
            listeners.add(listener)
            
            // While the initial connect is pending, the listener is only recorded and
            // resubscribeAll sends it after connection.
            if (pendingToken != null && !pendingToken!!.isComplete) {
                return
            }

            // When disconnected, nothing is sent now; a later reconnect's resubscribeAll covers
            // the topic.
            if (client.isConnected) {
                client.subscribe(topic, 2, null, ActionLogger("subscription"))
            }
        } catch (e: MqttException) {
            if (debug) {
                Log.e(tag, "Failed to subscribe to topic", e)
            }
        }
    }

    interface MessageListener
    {
        fun onMessage(topic: String, payload: String)
    }

    /**
     * Open so the connect listener can extend onSuccess; both callbacks only log, and only when
     * debug is on.
     */
    private open class ActionLogger(private val name: String) : IMqttActionListener {

        override fun onSuccess(token: IMqttToken?) {
            if (debug) {
                Log.d(tag, "$name success")
            }
        }

        override fun onFailure(token: IMqttToken?, e: Throwable?) {
            if (debug) {
                Log.e(tag, "$name failed", e)
            }
        }
    }
}
