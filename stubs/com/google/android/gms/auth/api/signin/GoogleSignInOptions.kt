// Stand-in for Google Sign-In (play-services-auth, not served here): what a sign-in asks for.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Scope
import com.google.android.gms.games.Games

/** The [scopes] a sign-in asks the player for. */
class GoogleSignInOptions private constructor(val scopes: Set<Scope>) {

    /** Starts from [options] and adds scopes to them. */
    class Builder(options: GoogleSignInOptions) {
        private val scopes = LinkedHashSet(options.scopes)

        fun requestScopes(scope: Scope, vararg scopes: Scope): Builder = apply {
            this.scopes.add(scope)
            this.scopes.addAll(scopes)
        }

        fun build() = GoogleSignInOptions(scopes.toSet())
    }

    companion object {
        /** Sign-in for games: the light games scope. */
        @JvmField
        val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions(setOf(Games.SCOPE_GAMES_LITE))
    }
}
