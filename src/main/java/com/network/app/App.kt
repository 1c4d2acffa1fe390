/*
 * Application subclass the app runs under; it adds no behaviour.
 */
package com.network.app

import android.app.Application

class App : Application()
