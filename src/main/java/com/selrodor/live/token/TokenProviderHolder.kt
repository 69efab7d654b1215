package com.selrodor.live.token

import androidx.lifecycle.LiveData

object TokenProviderHolder: TokenSource {

    private lateinit var provider: TokenSource

    override fun getToken(): LiveData<String> = provider.getToken()

}
