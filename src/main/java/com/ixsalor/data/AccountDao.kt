package com.ixsalor.data

/** Implemented by the kept AccountDao_Impl; the SQL of each method stands there. */
interface AccountDao {
    suspend fun insertAccount(account: Account): Long
    suspend fun deleteAccount(account: Account)
    suspend fun updateAccount(account: Account)
    suspend fun deactivateAll()
    suspend fun setActiveAccount(id: Long)
    suspend fun getActiveAccount(): Account?
    suspend fun getAllAccounts(): List<Account>
    suspend fun getAccountById(id: Long): Account?
    suspend fun getAccountByUsername(username: String): Account?
    suspend fun getAccountByUsernameIgnoreCase(username: String): Account?
    suspend fun getAccountByPinterestUserId(userId: Long): Account?
    suspend fun getAccountCount(): Int
}
