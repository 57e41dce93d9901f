package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The app's event bus: the VPN service and the VPN manager post events (an ErrorEvent when a start
 * fails or an expired account ends the VPN); the screens shown collect them from events.flow.
 */
class AppEventBus {
    @JvmField
    val events = Events()

    class Events {
        private val mutableFlow = MutableSharedFlow<Any>(extraBufferCapacity = 16)
        val flow: SharedFlow<Any> = mutableFlow

        fun post(event: Any) {
            mutableFlow.tryEmit(event)
        }
    }
}
