// Stand-in for the store sign-in SDK's models, and the response shared by sign-in and storage.
package com.jaldatia.bazaar.core.model

class BazaarSignInAccount(val accountId: String)

enum class SignInOption { DEFAULT_SIGN_IN }

class BazaarSignInOptions private constructor(val option: SignInOption) {
    class Builder(private val option: SignInOption) {
        fun build() = BazaarSignInOptions(option)
    }
}

class BazaarResponse<T>(val isSuccessful: Boolean, val data: T?)
