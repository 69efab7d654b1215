package com.selrodor.live.token

import androidx.lifecycle.LiveData
import com.selrodor.live.viewmodel.livedata.EmptyStringLiveData

object TokenProviderHolder: TokenSource {

    /** The token source that the app sets; without one, no token comes. */
    var provider: TokenSource? = null

    override fun getToken(): LiveData<String> = provider?.token ?: EmptyStringLiveData()

}
