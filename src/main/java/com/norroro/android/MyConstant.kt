/*
 * Holds the address of the changelog JSON as a compile-time constant.
 */
package com.norroro.android

class MyConstant {

    companion object {
        const val VERSION_JSON_URL = "https://raw.githubusercontent.com/example-org/pubres/master/norroro/andorid-changelog.json"
    }
}
