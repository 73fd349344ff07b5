/*
 * Open Application subclass with no added behavior, for subclasses to extend.
 */
package com.zenviria.base

import android.app.Application

open class BaseApplication : Application()
