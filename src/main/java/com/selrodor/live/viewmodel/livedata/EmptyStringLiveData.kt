package com.selrodor.live.viewmodel.livedata

import androidx.lifecycle.MutableLiveData

/**
 * A live data that holds nothing until a value is posted to it.
 */
open class EmptyStringLiveData<T> : MutableLiveData<T>()
