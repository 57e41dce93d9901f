/*
 * Names seven device UI modes, from normal and desk to watch and VR.
 */
package com.norroro.android

enum class UiModeType {
    NORMAL,
    DESK,
    CAR,
    TV,
    APPLIANCE,
    WATCH,
    VR
}
