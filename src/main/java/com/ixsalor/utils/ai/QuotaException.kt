package com.ixsalor.utils.ai

/** The provider answered 429: the key's quota or rate limit is used up. */
class QuotaException(message: String) : Exception(message)
