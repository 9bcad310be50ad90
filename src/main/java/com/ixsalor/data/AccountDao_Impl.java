package com.ixsalor.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room data access for the `accounts` table. Every write runs inside its own transaction, and
 * every read maps whole rows back into `Account`. The SQL column lists, the bind indexes and the
 * `Account` constructor order are three copies of one column order. A column added to or moved in
 * one of them must be changed in all three.
 */
public final class AccountDao_Impl implements AccountDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Account> __insertionAdapterOfAccount;

  private final EntityDeletionOrUpdateAdapter<Account> __deletionAdapterOfAccount;

  private final EntityDeletionOrUpdateAdapter<Account> __updateAdapterOfAccount;

  private final SharedSQLiteStatement __preparedStmtOfDeactivateAll;

  private final SharedSQLiteStatement __preparedStmtOfSetActiveAccount;

  private final Converters __converters = new Converters();

  public AccountDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccount = new EntityInsertionAdapter<Account>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list and the placeholders must stay in step with the bind indexes below: 45
        // columns, 45 placeholders. `nullif(?, 0)` turns an id of 0 into NULL, which lets SQLite
        // pick a fresh rowid when `id` is the integer primary key. Any other id is written as
        // given. Because of `OR REPLACE`, an existing row with the same id, or one hitting any
        // other unique constraint, is deleted and the new row takes its place instead of the
        // insert failing.
        return "INSERT OR REPLACE INTO `accounts` (`id`,`username`,`cookies`,`accessToken`,`defaultBoardId`,`defaultBoardName`,`autoPost`,`autoLike`,`autoFollow`,`autoUnfollow`,`maxPostsPerDay`,`maxLikesPerDay`,`maxFollowsPerDay`,`maxUnfollowsPerDay`,`intervalMinutes`,`targetKeywords`,`competitorUsers`,`targetBoards`,`targetUsers`,`likeDelayMinSec`,`likeDelayMaxSec`,`followDelayMinSec`,`followDelayMaxSec`,`unfollowPerBatch`,`unfollowBatchIntervalMin`,`unfollowBatchIntervalMax`,`unfollowNonMutualOnly`,`postDelayMinMin`,`postDelayMaxMin`,`postTitleTemplate`,`postDescriptionTemplate`,`postHashtags`,`postHashtagCount`,`postDestinationUrlTemplate`,`imageSources`,`deleteUsedImages`,`scheduleEnabled`,`scheduleStartHour`,`scheduleEndHour`,`scheduleDays`,`isActive`,`createdAt`,`pinterestUserId`,`globalPostsLimit`,`delegateIntervals`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Account entity) {
        // The id is bound as it is. The `nullif` in the SQL does the 0-to-new-row mapping, so a
        // caller wanting a new row must pass 0 rather than a negative or made-up id.
        statement.bindLong(1, entity.getId());
        // Username has no null branch, unlike the four columns that follow. The entity is expected
        // to always carry one.
        statement.bindString(2, entity.getUsername());
        // Cookies, access token and the default board id and name are the only text columns that
        // may be NULL. A null getter writes SQL NULL rather than an empty string, and the readers
        // below give null back.
        if (entity.getCookies() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCookies());
        }
        if (entity.getAccessToken() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAccessToken());
        }
        if (entity.getDefaultBoardId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDefaultBoardId());
        }
        if (entity.getDefaultBoardName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDefaultBoardName());
        }
        // Booleans are stored as 1 or 0. The readers treat any non-zero value as true, so a stray
        // 2 written elsewhere still reads as true.
        final int _tmp = entity.getAutoPost() ? 1 : 0;
        statement.bindLong(7, _tmp);
        final int _tmp_1 = entity.getAutoLike() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final int _tmp_2 = entity.getAutoFollow() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3 = entity.getAutoUnfollow() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        statement.bindLong(11, entity.getMaxPostsPerDay());
        statement.bindLong(12, entity.getMaxLikesPerDay());
        statement.bindLong(13, entity.getMaxFollowsPerDay());
        statement.bindLong(14, entity.getMaxUnfollowsPerDay());
        statement.bindLong(15, entity.getIntervalMinutes());
        // List columns go through `Converters` and are stored as a single text value. The result
        // is bound with `bindString` and no null branch, so these columns always get text. The
        // same `Converters` instance turns the text back into a list when reading, so the two
        // directions must keep one format.
        final String _tmp_4 = __converters.fromStringList(entity.getTargetKeywords());
        statement.bindString(16, _tmp_4);
        final String _tmp_5 = __converters.fromStringList(entity.getCompetitorUsers());
        statement.bindString(17, _tmp_5);
        final String _tmp_6 = __converters.fromStringList(entity.getTargetBoards());
        statement.bindString(18, _tmp_6);
        final String _tmp_7 = __converters.fromStringList(entity.getTargetUsers());
        statement.bindString(19, _tmp_7);
        statement.bindLong(20, entity.getLikeDelayMinSec());
        statement.bindLong(21, entity.getLikeDelayMaxSec());
        statement.bindLong(22, entity.getFollowDelayMinSec());
        statement.bindLong(23, entity.getFollowDelayMaxSec());
        statement.bindLong(24, entity.getUnfollowPerBatch());
        statement.bindLong(25, entity.getUnfollowBatchIntervalMin());
        statement.bindLong(26, entity.getUnfollowBatchIntervalMax());
        final int _tmp_8 = entity.getUnfollowNonMutualOnly() ? 1 : 0;
        statement.bindLong(27, _tmp_8);
        statement.bindLong(28, entity.getPostDelayMinMin());
        statement.bindLong(29, entity.getPostDelayMaxMin());
        // The title, description and destination URL templates are bound without a null check,
        // just like username.
        statement.bindString(30, entity.getPostTitleTemplate());
        statement.bindString(31, entity.getPostDescriptionTemplate());
        final String _tmp_9 = __converters.fromStringList(entity.getPostHashtags());
        statement.bindString(32, _tmp_9);
        statement.bindLong(33, entity.getPostHashtagCount());
        statement.bindString(34, entity.getPostDestinationUrlTemplate());
        // Image sources are turned into text by their own converter, and `toImageSourceList` reads
        // them back. A change to either side makes stored rows unreadable.
        final String _tmp_10 = __converters.fromImageSourceList(entity.getImageSources());
        statement.bindString(35, _tmp_10);
        final int _tmp_11 = entity.getDeleteUsedImages() ? 1 : 0;
        statement.bindLong(36, _tmp_11);
        final int _tmp_12 = entity.getScheduleEnabled() ? 1 : 0;
        statement.bindLong(37, _tmp_12);
        statement.bindLong(38, entity.getScheduleStartHour());
        statement.bindLong(39, entity.getScheduleEndHour());
        // Schedule days are an int list stored as text through `fromIntList`, and read back with
        // `toIntList`.
        final String _tmp_13 = __converters.fromIntList(entity.getScheduleDays());
        statement.bindString(40, _tmp_13);
        final int _tmp_14 = entity.isActive() ? 1 : 0;
        statement.bindLong(41, _tmp_14);
        statement.bindLong(42, entity.getCreatedAt());
        // `pinterestUserId` is a nullable `Long`. Null is written as SQL NULL, and lookups by this
        // column never match such rows.
        if (entity.getPinterestUserId() == null) {
          statement.bindNull(43);
        } else {
          statement.bindLong(43, entity.getPinterestUserId());
        }
        statement.bindLong(44, entity.getGlobalPostsLimit());
        final int _tmp_15 = entity.getDelegateIntervals() ? 1 : 0;
        statement.bindLong(45, _tmp_15);
      }
    };
    // Delete matches on `id` alone. Every other field of the passed `Account` is ignored, so a
    // stale copy still deletes the row.
    this.__deletionAdapterOfAccount = new EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `accounts` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Account entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // The update writes every column of the row from the entity, so fields the caller did not mean
    // to change are overwritten with whatever the passed object holds.
    this.__updateAdapterOfAccount = new EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // This statement has 46 placeholders: 45 for the SET list in the same order as the insert,
        // then one more for the `WHERE id`. `OR ABORT` makes a constraint conflict fail the
        // statement with an exception rather than replace or skip rows.
        return "UPDATE OR ABORT `accounts` SET `id` = ?,`username` = ?,`cookies` = ?,`accessToken` = ?,`defaultBoardId` = ?,`defaultBoardName` = ?,`autoPost` = ?,`autoLike` = ?,`autoFollow` = ?,`autoUnfollow` = ?,`maxPostsPerDay` = ?,`maxLikesPerDay` = ?,`maxFollowsPerDay` = ?,`maxUnfollowsPerDay` = ?,`intervalMinutes` = ?,`targetKeywords` = ?,`competitorUsers` = ?,`targetBoards` = ?,`targetUsers` = ?,`likeDelayMinSec` = ?,`likeDelayMaxSec` = ?,`followDelayMinSec` = ?,`followDelayMaxSec` = ?,`unfollowPerBatch` = ?,`unfollowBatchIntervalMin` = ?,`unfollowBatchIntervalMax` = ?,`unfollowNonMutualOnly` = ?,`postDelayMinMin` = ?,`postDelayMaxMin` = ?,`postTitleTemplate` = ?,`postDescriptionTemplate` = ?,`postHashtags` = ?,`postHashtagCount` = ?,`postDestinationUrlTemplate` = ?,`imageSources` = ?,`deleteUsedImages` = ?,`scheduleEnabled` = ?,`scheduleStartHour` = ?,`scheduleEndHour` = ?,`scheduleDays` = ?,`isActive` = ?,`createdAt` = ?,`pinterestUserId` = ?,`globalPostsLimit` = ?,`delegateIntervals` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Account entity) {
        // `id` is also in the SET list, bound to the same value as the WHERE clause, so the key is
        // rewritten with itself.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getUsername());
        if (entity.getCookies() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCookies());
        }
        if (entity.getAccessToken() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAccessToken());
        }
        if (entity.getDefaultBoardId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDefaultBoardId());
        }
        if (entity.getDefaultBoardName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDefaultBoardName());
        }
        final int _tmp = entity.getAutoPost() ? 1 : 0;
        statement.bindLong(7, _tmp);
        final int _tmp_1 = entity.getAutoLike() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final int _tmp_2 = entity.getAutoFollow() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3 = entity.getAutoUnfollow() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        statement.bindLong(11, entity.getMaxPostsPerDay());
        statement.bindLong(12, entity.getMaxLikesPerDay());
        statement.bindLong(13, entity.getMaxFollowsPerDay());
        statement.bindLong(14, entity.getMaxUnfollowsPerDay());
        statement.bindLong(15, entity.getIntervalMinutes());
        final String _tmp_4 = __converters.fromStringList(entity.getTargetKeywords());
        statement.bindString(16, _tmp_4);
        final String _tmp_5 = __converters.fromStringList(entity.getCompetitorUsers());
        statement.bindString(17, _tmp_5);
        final String _tmp_6 = __converters.fromStringList(entity.getTargetBoards());
        statement.bindString(18, _tmp_6);
        final String _tmp_7 = __converters.fromStringList(entity.getTargetUsers());
        statement.bindString(19, _tmp_7);
        statement.bindLong(20, entity.getLikeDelayMinSec());
        statement.bindLong(21, entity.getLikeDelayMaxSec());
        statement.bindLong(22, entity.getFollowDelayMinSec());
        statement.bindLong(23, entity.getFollowDelayMaxSec());
        statement.bindLong(24, entity.getUnfollowPerBatch());
        statement.bindLong(25, entity.getUnfollowBatchIntervalMin());
        statement.bindLong(26, entity.getUnfollowBatchIntervalMax());
        final int _tmp_8 = entity.getUnfollowNonMutualOnly() ? 1 : 0;
        statement.bindLong(27, _tmp_8);
        statement.bindLong(28, entity.getPostDelayMinMin());
        statement.bindLong(29, entity.getPostDelayMaxMin());
        statement.bindString(30, entity.getPostTitleTemplate());
        statement.bindString(31, entity.getPostDescriptionTemplate());
        final String _tmp_9 = __converters.fromStringList(entity.getPostHashtags());
        statement.bindString(32, _tmp_9);
        statement.bindLong(33, entity.getPostHashtagCount());
        statement.bindString(34, entity.getPostDestinationUrlTemplate());
        final String _tmp_10 = __converters.fromImageSourceList(entity.getImageSources());
        statement.bindString(35, _tmp_10);
        final int _tmp_11 = entity.getDeleteUsedImages() ? 1 : 0;
        statement.bindLong(36, _tmp_11);
        final int _tmp_12 = entity.getScheduleEnabled() ? 1 : 0;
        statement.bindLong(37, _tmp_12);
        statement.bindLong(38, entity.getScheduleStartHour());
        statement.bindLong(39, entity.getScheduleEndHour());
        final String _tmp_13 = __converters.fromIntList(entity.getScheduleDays());
        statement.bindString(40, _tmp_13);
        final int _tmp_14 = entity.isActive() ? 1 : 0;
        statement.bindLong(41, _tmp_14);
        statement.bindLong(42, entity.getCreatedAt());
        if (entity.getPinterestUserId() == null) {
          statement.bindNull(43);
        } else {
          statement.bindLong(43, entity.getPinterestUserId());
        }
        statement.bindLong(44, entity.getGlobalPostsLimit());
        final int _tmp_15 = entity.getDelegateIntervals() ? 1 : 0;
        statement.bindLong(45, _tmp_15);
        // Index 46 is the `WHERE id = ?` placeholder. It must stay last, after all 45 SET values.
        // If no row has this id, the update changes nothing and raises no error.
        statement.bindLong(46, entity.getId());
      }
    };
    // This shared statement clears `isActive` on every row, with no WHERE clause.
    this.__preparedStmtOfDeactivateAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE accounts SET isActive = 0";
        return _query;
      }
    };
    // This only sets the flag on one row. It does not clear the flag on others, so keeping at most
    // one active account relies on calling `deactivateAll` first.
    this.__preparedStmtOfSetActiveAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE accounts SET isActive = 1 WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the rowid of the written row. Passing an `Account` with id 0 yields the newly assigned
   * id.
   */
  @Override
  public Object insertAccount(final Account account, final Continuation<? super Long> $completion) {
    // `true` runs this on Room's transaction dispatcher, so the write cannot overlap other Room
    // transactions on the same database.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // With `OR REPLACE`, the returned id is the rowid of the row just inserted, even when it
          // replaced an older row.
          final Long _result = __insertionAdapterOfAccount.insertAndReturnId(account);
          // The success mark has to come before the return. When `endTransaction` runs in
          // `finally` without it, the insert is rolled back, which also happens when the bind or
          // insert throws.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Removes the row whose id matches `account`. A missing row is not an error.
   */
  @Override
  public Object deleteAccount(final Account account,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of deleted rows from `handle` is dropped, so the caller cannot tell whether
          // a row existed.
          __deletionAdapterOfAccount.handle(account);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Overwrites the stored row with the same id as `account`. It does nothing when no such row
   * exists, and throws on a constraint conflict, which rolls back the transaction.
   */
  @Override
  public Object updateAccount(final Account account,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected-row count is dropped here too, so updating an unsaved `Account` fails
          // silently.
          __updateAdapterOfAccount.handle(account);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Marks every account inactive in one statement.
   */
  @Override
  public Object deactivateAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The compiled statement is shared and reused. It is acquired here and must be handed back
        // in the outer `finally`, or later callers cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeactivateAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release sits outside the transaction's `try`, so the statement is returned whether the
          // update commits or throws.
          __preparedStmtOfDeactivateAll.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets `isActive` on the account with this id and leaves every other row untouched. Run after
   * `deactivateAll`, the two calls are separate transactions, so between them no account is
   * active.
   */
  @Override
  public Object setActiveAccount(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetActiveAccount.acquire();
        int _argIndex = 1;
        // The shared statement keeps its previous binding, so the id must be bound on every call
        // before executing.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // An unknown id updates zero rows and returns normally, leaving no account active if
            // `deactivateAll` ran first.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSetActiveAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns the first row flagged active, or null when none is.
   */
  @Override
  public Object getActiveAccount(final Continuation<? super Account> $completion) {
    // `LIMIT 1` has no `ORDER BY`. If several rows are flagged active, which one comes back is not
    // defined, so this read relies on the one-active-account rule kept by the callers.
    final String _sql = "SELECT * FROM accounts WHERE isActive = 1 LIMIT 1";
    // The query takes no arguments, hence the 0. The pooled `RoomSQLiteQuery` is released in the
    // `finally` below and must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets cancelling the calling coroutine cancel the running SQLite query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // `false` runs this outside a transaction. A single SELECT sees a consistent row on its own.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Account>() {
      @Override
      @Nullable
      public Account call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name because the query is `SELECT *`. A column missing from
          // the table throws here rather than being read as a default.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "cookies");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
          final int _cursorIndexOfDefaultBoardId = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardId");
          final int _cursorIndexOfDefaultBoardName = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardName");
          final int _cursorIndexOfAutoPost = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPost");
          final int _cursorIndexOfAutoLike = CursorUtil.getColumnIndexOrThrow(_cursor, "autoLike");
          final int _cursorIndexOfAutoFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoFollow");
          final int _cursorIndexOfAutoUnfollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoUnfollow");
          final int _cursorIndexOfMaxPostsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPostsPerDay");
          final int _cursorIndexOfMaxLikesPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLikesPerDay");
          final int _cursorIndexOfMaxFollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFollowsPerDay");
          final int _cursorIndexOfMaxUnfollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUnfollowsPerDay");
          final int _cursorIndexOfIntervalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "intervalMinutes");
          final int _cursorIndexOfTargetKeywords = CursorUtil.getColumnIndexOrThrow(_cursor, "targetKeywords");
          final int _cursorIndexOfCompetitorUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "competitorUsers");
          final int _cursorIndexOfTargetBoards = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBoards");
          final int _cursorIndexOfTargetUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "targetUsers");
          final int _cursorIndexOfLikeDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMinSec");
          final int _cursorIndexOfLikeDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMaxSec");
          final int _cursorIndexOfFollowDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMinSec");
          final int _cursorIndexOfFollowDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMaxSec");
          final int _cursorIndexOfUnfollowPerBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowPerBatch");
          final int _cursorIndexOfUnfollowBatchIntervalMin = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMin");
          final int _cursorIndexOfUnfollowBatchIntervalMax = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMax");
          final int _cursorIndexOfUnfollowNonMutualOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowNonMutualOnly");
          final int _cursorIndexOfPostDelayMinMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMinMin");
          final int _cursorIndexOfPostDelayMaxMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMaxMin");
          final int _cursorIndexOfPostTitleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTemplate");
          final int _cursorIndexOfPostDescriptionTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDescriptionTemplate");
          final int _cursorIndexOfPostHashtags = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtags");
          final int _cursorIndexOfPostHashtagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtagCount");
          final int _cursorIndexOfPostDestinationUrlTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDestinationUrlTemplate");
          final int _cursorIndexOfImageSources = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSources");
          final int _cursorIndexOfDeleteUsedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteUsedImages");
          final int _cursorIndexOfScheduleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEnabled");
          final int _cursorIndexOfScheduleStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleStartHour");
          final int _cursorIndexOfScheduleEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEndHour");
          final int _cursorIndexOfScheduleDays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDays");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfPinterestUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "pinterestUserId");
          final int _cursorIndexOfGlobalPostsLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "globalPostsLimit");
          final int _cursorIndexOfDelegateIntervals = CursorUtil.getColumnIndexOrThrow(_cursor, "delegateIntervals");
          final Account _result;
          // No matching row gives null rather than an exception.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpCookies;
            // Only the columns written with a null branch are checked for NULL. The rest are read
            // straight as values.
            if (_cursor.isNull(_cursorIndexOfCookies)) {
              _tmpCookies = null;
            } else {
              _tmpCookies = _cursor.getString(_cursorIndexOfCookies);
            }
            final String _tmpAccessToken;
            if (_cursor.isNull(_cursorIndexOfAccessToken)) {
              _tmpAccessToken = null;
            } else {
              _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
            }
            final String _tmpDefaultBoardId;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardId)) {
              _tmpDefaultBoardId = null;
            } else {
              _tmpDefaultBoardId = _cursor.getString(_cursorIndexOfDefaultBoardId);
            }
            final String _tmpDefaultBoardName;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardName)) {
              _tmpDefaultBoardName = null;
            } else {
              _tmpDefaultBoardName = _cursor.getString(_cursorIndexOfDefaultBoardName);
            }
            final boolean _tmpAutoPost;
            final int _tmp;
            // Any non-zero stored value reads as true.
            _tmp = _cursor.getInt(_cursorIndexOfAutoPost);
            _tmpAutoPost = _tmp != 0;
            final boolean _tmpAutoLike;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAutoLike);
            _tmpAutoLike = _tmp_1 != 0;
            final boolean _tmpAutoFollow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAutoFollow);
            _tmpAutoFollow = _tmp_2 != 0;
            final boolean _tmpAutoUnfollow;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAutoUnfollow);
            _tmpAutoUnfollow = _tmp_3 != 0;
            final int _tmpMaxPostsPerDay;
            _tmpMaxPostsPerDay = _cursor.getInt(_cursorIndexOfMaxPostsPerDay);
            final int _tmpMaxLikesPerDay;
            _tmpMaxLikesPerDay = _cursor.getInt(_cursorIndexOfMaxLikesPerDay);
            final int _tmpMaxFollowsPerDay;
            _tmpMaxFollowsPerDay = _cursor.getInt(_cursorIndexOfMaxFollowsPerDay);
            final int _tmpMaxUnfollowsPerDay;
            _tmpMaxUnfollowsPerDay = _cursor.getInt(_cursorIndexOfMaxUnfollowsPerDay);
            final int _tmpIntervalMinutes;
            _tmpIntervalMinutes = _cursor.getInt(_cursorIndexOfIntervalMinutes);
            final List<String> _tmpTargetKeywords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfTargetKeywords);
            // The stored text goes back through the same `Converters` used when binding, so both
            // must agree on the text format.
            _tmpTargetKeywords = __converters.toStringList(_tmp_4);
            final List<String> _tmpCompetitorUsers;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfCompetitorUsers);
            _tmpCompetitorUsers = __converters.toStringList(_tmp_5);
            final List<String> _tmpTargetBoards;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfTargetBoards);
            _tmpTargetBoards = __converters.toStringList(_tmp_6);
            final List<String> _tmpTargetUsers;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfTargetUsers);
            _tmpTargetUsers = __converters.toStringList(_tmp_7);
            final int _tmpLikeDelayMinSec;
            _tmpLikeDelayMinSec = _cursor.getInt(_cursorIndexOfLikeDelayMinSec);
            final int _tmpLikeDelayMaxSec;
            _tmpLikeDelayMaxSec = _cursor.getInt(_cursorIndexOfLikeDelayMaxSec);
            final int _tmpFollowDelayMinSec;
            _tmpFollowDelayMinSec = _cursor.getInt(_cursorIndexOfFollowDelayMinSec);
            final int _tmpFollowDelayMaxSec;
            _tmpFollowDelayMaxSec = _cursor.getInt(_cursorIndexOfFollowDelayMaxSec);
            final int _tmpUnfollowPerBatch;
            _tmpUnfollowPerBatch = _cursor.getInt(_cursorIndexOfUnfollowPerBatch);
            final int _tmpUnfollowBatchIntervalMin;
            _tmpUnfollowBatchIntervalMin = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMin);
            final int _tmpUnfollowBatchIntervalMax;
            _tmpUnfollowBatchIntervalMax = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMax);
            final boolean _tmpUnfollowNonMutualOnly;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUnfollowNonMutualOnly);
            _tmpUnfollowNonMutualOnly = _tmp_8 != 0;
            final int _tmpPostDelayMinMin;
            _tmpPostDelayMinMin = _cursor.getInt(_cursorIndexOfPostDelayMinMin);
            final int _tmpPostDelayMaxMin;
            _tmpPostDelayMaxMin = _cursor.getInt(_cursorIndexOfPostDelayMaxMin);
            final String _tmpPostTitleTemplate;
            _tmpPostTitleTemplate = _cursor.getString(_cursorIndexOfPostTitleTemplate);
            final String _tmpPostDescriptionTemplate;
            _tmpPostDescriptionTemplate = _cursor.getString(_cursorIndexOfPostDescriptionTemplate);
            final List<String> _tmpPostHashtags;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfPostHashtags);
            _tmpPostHashtags = __converters.toStringList(_tmp_9);
            final int _tmpPostHashtagCount;
            _tmpPostHashtagCount = _cursor.getInt(_cursorIndexOfPostHashtagCount);
            final String _tmpPostDestinationUrlTemplate;
            _tmpPostDestinationUrlTemplate = _cursor.getString(_cursorIndexOfPostDestinationUrlTemplate);
            final List<ImageSource> _tmpImageSources;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfImageSources);
            _tmpImageSources = __converters.toImageSourceList(_tmp_10);
            final boolean _tmpDeleteUsedImages;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfDeleteUsedImages);
            _tmpDeleteUsedImages = _tmp_11 != 0;
            final boolean _tmpScheduleEnabled;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfScheduleEnabled);
            _tmpScheduleEnabled = _tmp_12 != 0;
            final int _tmpScheduleStartHour;
            _tmpScheduleStartHour = _cursor.getInt(_cursorIndexOfScheduleStartHour);
            final int _tmpScheduleEndHour;
            _tmpScheduleEndHour = _cursor.getInt(_cursorIndexOfScheduleEndHour);
            final List<Integer> _tmpScheduleDays;
            final String _tmp_13;
            _tmp_13 = _cursor.getString(_cursorIndexOfScheduleDays);
            _tmpScheduleDays = __converters.toIntList(_tmp_13);
            final boolean _tmpIsActive;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_14 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpPinterestUserId;
            if (_cursor.isNull(_cursorIndexOfPinterestUserId)) {
              _tmpPinterestUserId = null;
            } else {
              _tmpPinterestUserId = _cursor.getLong(_cursorIndexOfPinterestUserId);
            }
            final int _tmpGlobalPostsLimit;
            _tmpGlobalPostsLimit = _cursor.getInt(_cursorIndexOfGlobalPostsLimit);
            final boolean _tmpDelegateIntervals;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfDelegateIntervals);
            _tmpDelegateIntervals = _tmp_15 != 0;
            // The arguments are positional and must match the `Account` constructor order exactly.
            // Two neighbouring fields of the same type swapped here would compile and silently mix
            // up values.
            _result = new Account(_tmpId,_tmpUsername,_tmpCookies,_tmpAccessToken,_tmpDefaultBoardId,_tmpDefaultBoardName,_tmpAutoPost,_tmpAutoLike,_tmpAutoFollow,_tmpAutoUnfollow,_tmpMaxPostsPerDay,_tmpMaxLikesPerDay,_tmpMaxFollowsPerDay,_tmpMaxUnfollowsPerDay,_tmpIntervalMinutes,_tmpTargetKeywords,_tmpCompetitorUsers,_tmpTargetBoards,_tmpTargetUsers,_tmpLikeDelayMinSec,_tmpLikeDelayMaxSec,_tmpFollowDelayMinSec,_tmpFollowDelayMaxSec,_tmpUnfollowPerBatch,_tmpUnfollowBatchIntervalMin,_tmpUnfollowBatchIntervalMax,_tmpUnfollowNonMutualOnly,_tmpPostDelayMinMin,_tmpPostDelayMaxMin,_tmpPostTitleTemplate,_tmpPostDescriptionTemplate,_tmpPostHashtags,_tmpPostHashtagCount,_tmpPostDestinationUrlTemplate,_tmpImageSources,_tmpDeleteUsedImages,_tmpScheduleEnabled,_tmpScheduleStartHour,_tmpScheduleEndHour,_tmpScheduleDays,_tmpIsActive,_tmpCreatedAt,_tmpPinterestUserId,_tmpGlobalPostsLimit,_tmpDelegateIntervals);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even when mapping throws, so a bad
          // converter input does not leak either.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns every account, newest `createdAt` first.
   */
  @Override
  public Object getAllAccounts(final Continuation<? super List<Account>> $completion) {
    // Rows with equal `createdAt` come back in no defined order.
    final String _sql = "SELECT * FROM accounts ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Account>>() {
      @Override
      @NonNull
      public List<Account> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "cookies");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
          final int _cursorIndexOfDefaultBoardId = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardId");
          final int _cursorIndexOfDefaultBoardName = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardName");
          final int _cursorIndexOfAutoPost = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPost");
          final int _cursorIndexOfAutoLike = CursorUtil.getColumnIndexOrThrow(_cursor, "autoLike");
          final int _cursorIndexOfAutoFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoFollow");
          final int _cursorIndexOfAutoUnfollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoUnfollow");
          final int _cursorIndexOfMaxPostsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPostsPerDay");
          final int _cursorIndexOfMaxLikesPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLikesPerDay");
          final int _cursorIndexOfMaxFollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFollowsPerDay");
          final int _cursorIndexOfMaxUnfollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUnfollowsPerDay");
          final int _cursorIndexOfIntervalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "intervalMinutes");
          final int _cursorIndexOfTargetKeywords = CursorUtil.getColumnIndexOrThrow(_cursor, "targetKeywords");
          final int _cursorIndexOfCompetitorUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "competitorUsers");
          final int _cursorIndexOfTargetBoards = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBoards");
          final int _cursorIndexOfTargetUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "targetUsers");
          final int _cursorIndexOfLikeDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMinSec");
          final int _cursorIndexOfLikeDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMaxSec");
          final int _cursorIndexOfFollowDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMinSec");
          final int _cursorIndexOfFollowDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMaxSec");
          final int _cursorIndexOfUnfollowPerBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowPerBatch");
          final int _cursorIndexOfUnfollowBatchIntervalMin = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMin");
          final int _cursorIndexOfUnfollowBatchIntervalMax = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMax");
          final int _cursorIndexOfUnfollowNonMutualOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowNonMutualOnly");
          final int _cursorIndexOfPostDelayMinMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMinMin");
          final int _cursorIndexOfPostDelayMaxMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMaxMin");
          final int _cursorIndexOfPostTitleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTemplate");
          final int _cursorIndexOfPostDescriptionTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDescriptionTemplate");
          final int _cursorIndexOfPostHashtags = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtags");
          final int _cursorIndexOfPostHashtagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtagCount");
          final int _cursorIndexOfPostDestinationUrlTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDestinationUrlTemplate");
          final int _cursorIndexOfImageSources = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSources");
          final int _cursorIndexOfDeleteUsedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteUsedImages");
          final int _cursorIndexOfScheduleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEnabled");
          final int _cursorIndexOfScheduleStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleStartHour");
          final int _cursorIndexOfScheduleEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEndHour");
          final int _cursorIndexOfScheduleDays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDays");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfPinterestUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "pinterestUserId");
          final int _cursorIndexOfGlobalPostsLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "globalPostsLimit");
          final int _cursorIndexOfDelegateIntervals = CursorUtil.getColumnIndexOrThrow(_cursor, "delegateIntervals");
          // The list is sized from the row count up front, so it does not need to grow while
          // filling.
          final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
          // Each row is mapped the same way as in `getActiveAccount`, with the same column lookups
          // and null checks.
          while (_cursor.moveToNext()) {
            final Account _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpCookies;
            if (_cursor.isNull(_cursorIndexOfCookies)) {
              _tmpCookies = null;
            } else {
              _tmpCookies = _cursor.getString(_cursorIndexOfCookies);
            }
            final String _tmpAccessToken;
            if (_cursor.isNull(_cursorIndexOfAccessToken)) {
              _tmpAccessToken = null;
            } else {
              _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
            }
            final String _tmpDefaultBoardId;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardId)) {
              _tmpDefaultBoardId = null;
            } else {
              _tmpDefaultBoardId = _cursor.getString(_cursorIndexOfDefaultBoardId);
            }
            final String _tmpDefaultBoardName;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardName)) {
              _tmpDefaultBoardName = null;
            } else {
              _tmpDefaultBoardName = _cursor.getString(_cursorIndexOfDefaultBoardName);
            }
            final boolean _tmpAutoPost;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoPost);
            _tmpAutoPost = _tmp != 0;
            final boolean _tmpAutoLike;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAutoLike);
            _tmpAutoLike = _tmp_1 != 0;
            final boolean _tmpAutoFollow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAutoFollow);
            _tmpAutoFollow = _tmp_2 != 0;
            final boolean _tmpAutoUnfollow;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAutoUnfollow);
            _tmpAutoUnfollow = _tmp_3 != 0;
            final int _tmpMaxPostsPerDay;
            _tmpMaxPostsPerDay = _cursor.getInt(_cursorIndexOfMaxPostsPerDay);
            final int _tmpMaxLikesPerDay;
            _tmpMaxLikesPerDay = _cursor.getInt(_cursorIndexOfMaxLikesPerDay);
            final int _tmpMaxFollowsPerDay;
            _tmpMaxFollowsPerDay = _cursor.getInt(_cursorIndexOfMaxFollowsPerDay);
            final int _tmpMaxUnfollowsPerDay;
            _tmpMaxUnfollowsPerDay = _cursor.getInt(_cursorIndexOfMaxUnfollowsPerDay);
            final int _tmpIntervalMinutes;
            _tmpIntervalMinutes = _cursor.getInt(_cursorIndexOfIntervalMinutes);
            final List<String> _tmpTargetKeywords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfTargetKeywords);
            _tmpTargetKeywords = __converters.toStringList(_tmp_4);
            final List<String> _tmpCompetitorUsers;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfCompetitorUsers);
            _tmpCompetitorUsers = __converters.toStringList(_tmp_5);
            final List<String> _tmpTargetBoards;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfTargetBoards);
            _tmpTargetBoards = __converters.toStringList(_tmp_6);
            final List<String> _tmpTargetUsers;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfTargetUsers);
            _tmpTargetUsers = __converters.toStringList(_tmp_7);
            final int _tmpLikeDelayMinSec;
            _tmpLikeDelayMinSec = _cursor.getInt(_cursorIndexOfLikeDelayMinSec);
            final int _tmpLikeDelayMaxSec;
            _tmpLikeDelayMaxSec = _cursor.getInt(_cursorIndexOfLikeDelayMaxSec);
            final int _tmpFollowDelayMinSec;
            _tmpFollowDelayMinSec = _cursor.getInt(_cursorIndexOfFollowDelayMinSec);
            final int _tmpFollowDelayMaxSec;
            _tmpFollowDelayMaxSec = _cursor.getInt(_cursorIndexOfFollowDelayMaxSec);
            final int _tmpUnfollowPerBatch;
            _tmpUnfollowPerBatch = _cursor.getInt(_cursorIndexOfUnfollowPerBatch);
            final int _tmpUnfollowBatchIntervalMin;
            _tmpUnfollowBatchIntervalMin = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMin);
            final int _tmpUnfollowBatchIntervalMax;
            _tmpUnfollowBatchIntervalMax = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMax);
            final boolean _tmpUnfollowNonMutualOnly;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUnfollowNonMutualOnly);
            _tmpUnfollowNonMutualOnly = _tmp_8 != 0;
            final int _tmpPostDelayMinMin;
            _tmpPostDelayMinMin = _cursor.getInt(_cursorIndexOfPostDelayMinMin);
            final int _tmpPostDelayMaxMin;
            _tmpPostDelayMaxMin = _cursor.getInt(_cursorIndexOfPostDelayMaxMin);
            final String _tmpPostTitleTemplate;
            _tmpPostTitleTemplate = _cursor.getString(_cursorIndexOfPostTitleTemplate);
            final String _tmpPostDescriptionTemplate;
            _tmpPostDescriptionTemplate = _cursor.getString(_cursorIndexOfPostDescriptionTemplate);
            final List<String> _tmpPostHashtags;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfPostHashtags);
            _tmpPostHashtags = __converters.toStringList(_tmp_9);
            final int _tmpPostHashtagCount;
            _tmpPostHashtagCount = _cursor.getInt(_cursorIndexOfPostHashtagCount);
            final String _tmpPostDestinationUrlTemplate;
            _tmpPostDestinationUrlTemplate = _cursor.getString(_cursorIndexOfPostDestinationUrlTemplate);
            final List<ImageSource> _tmpImageSources;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfImageSources);
            _tmpImageSources = __converters.toImageSourceList(_tmp_10);
            final boolean _tmpDeleteUsedImages;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfDeleteUsedImages);
            _tmpDeleteUsedImages = _tmp_11 != 0;
            final boolean _tmpScheduleEnabled;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfScheduleEnabled);
            _tmpScheduleEnabled = _tmp_12 != 0;
            final int _tmpScheduleStartHour;
            _tmpScheduleStartHour = _cursor.getInt(_cursorIndexOfScheduleStartHour);
            final int _tmpScheduleEndHour;
            _tmpScheduleEndHour = _cursor.getInt(_cursorIndexOfScheduleEndHour);
            final List<Integer> _tmpScheduleDays;
            final String _tmp_13;
            _tmp_13 = _cursor.getString(_cursorIndexOfScheduleDays);
            _tmpScheduleDays = __converters.toIntList(_tmp_13);
            final boolean _tmpIsActive;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_14 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpPinterestUserId;
            if (_cursor.isNull(_cursorIndexOfPinterestUserId)) {
              _tmpPinterestUserId = null;
            } else {
              _tmpPinterestUserId = _cursor.getLong(_cursorIndexOfPinterestUserId);
            }
            final int _tmpGlobalPostsLimit;
            _tmpGlobalPostsLimit = _cursor.getInt(_cursorIndexOfGlobalPostsLimit);
            final boolean _tmpDelegateIntervals;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfDelegateIntervals);
            _tmpDelegateIntervals = _tmp_15 != 0;
            _item = new Account(_tmpId,_tmpUsername,_tmpCookies,_tmpAccessToken,_tmpDefaultBoardId,_tmpDefaultBoardName,_tmpAutoPost,_tmpAutoLike,_tmpAutoFollow,_tmpAutoUnfollow,_tmpMaxPostsPerDay,_tmpMaxLikesPerDay,_tmpMaxFollowsPerDay,_tmpMaxUnfollowsPerDay,_tmpIntervalMinutes,_tmpTargetKeywords,_tmpCompetitorUsers,_tmpTargetBoards,_tmpTargetUsers,_tmpLikeDelayMinSec,_tmpLikeDelayMaxSec,_tmpFollowDelayMinSec,_tmpFollowDelayMaxSec,_tmpUnfollowPerBatch,_tmpUnfollowBatchIntervalMin,_tmpUnfollowBatchIntervalMax,_tmpUnfollowNonMutualOnly,_tmpPostDelayMinMin,_tmpPostDelayMaxMin,_tmpPostTitleTemplate,_tmpPostDescriptionTemplate,_tmpPostHashtags,_tmpPostHashtagCount,_tmpPostDestinationUrlTemplate,_tmpImageSources,_tmpDeleteUsedImages,_tmpScheduleEnabled,_tmpScheduleStartHour,_tmpScheduleEndHour,_tmpScheduleDays,_tmpIsActive,_tmpCreatedAt,_tmpPinterestUserId,_tmpGlobalPostsLimit,_tmpDelegateIntervals);
            _result.add(_item);
          }
          // An empty table yields an empty list, never null.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the account with this id, or null if there is none.
   */
  @Override
  public Object getAccountById(final long id, final Continuation<? super Account> $completion) {
    final String _sql = "SELECT * FROM accounts WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound before execution. The pooled query carries the binding into the callable.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Account>() {
      @Override
      @Nullable
      public Account call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "cookies");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
          final int _cursorIndexOfDefaultBoardId = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardId");
          final int _cursorIndexOfDefaultBoardName = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardName");
          final int _cursorIndexOfAutoPost = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPost");
          final int _cursorIndexOfAutoLike = CursorUtil.getColumnIndexOrThrow(_cursor, "autoLike");
          final int _cursorIndexOfAutoFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoFollow");
          final int _cursorIndexOfAutoUnfollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoUnfollow");
          final int _cursorIndexOfMaxPostsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPostsPerDay");
          final int _cursorIndexOfMaxLikesPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLikesPerDay");
          final int _cursorIndexOfMaxFollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFollowsPerDay");
          final int _cursorIndexOfMaxUnfollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUnfollowsPerDay");
          final int _cursorIndexOfIntervalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "intervalMinutes");
          final int _cursorIndexOfTargetKeywords = CursorUtil.getColumnIndexOrThrow(_cursor, "targetKeywords");
          final int _cursorIndexOfCompetitorUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "competitorUsers");
          final int _cursorIndexOfTargetBoards = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBoards");
          final int _cursorIndexOfTargetUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "targetUsers");
          final int _cursorIndexOfLikeDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMinSec");
          final int _cursorIndexOfLikeDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMaxSec");
          final int _cursorIndexOfFollowDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMinSec");
          final int _cursorIndexOfFollowDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMaxSec");
          final int _cursorIndexOfUnfollowPerBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowPerBatch");
          final int _cursorIndexOfUnfollowBatchIntervalMin = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMin");
          final int _cursorIndexOfUnfollowBatchIntervalMax = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMax");
          final int _cursorIndexOfUnfollowNonMutualOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowNonMutualOnly");
          final int _cursorIndexOfPostDelayMinMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMinMin");
          final int _cursorIndexOfPostDelayMaxMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMaxMin");
          final int _cursorIndexOfPostTitleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTemplate");
          final int _cursorIndexOfPostDescriptionTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDescriptionTemplate");
          final int _cursorIndexOfPostHashtags = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtags");
          final int _cursorIndexOfPostHashtagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtagCount");
          final int _cursorIndexOfPostDestinationUrlTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDestinationUrlTemplate");
          final int _cursorIndexOfImageSources = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSources");
          final int _cursorIndexOfDeleteUsedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteUsedImages");
          final int _cursorIndexOfScheduleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEnabled");
          final int _cursorIndexOfScheduleStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleStartHour");
          final int _cursorIndexOfScheduleEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEndHour");
          final int _cursorIndexOfScheduleDays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDays");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfPinterestUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "pinterestUserId");
          final int _cursorIndexOfGlobalPostsLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "globalPostsLimit");
          final int _cursorIndexOfDelegateIntervals = CursorUtil.getColumnIndexOrThrow(_cursor, "delegateIntervals");
          final Account _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpCookies;
            if (_cursor.isNull(_cursorIndexOfCookies)) {
              _tmpCookies = null;
            } else {
              _tmpCookies = _cursor.getString(_cursorIndexOfCookies);
            }
            final String _tmpAccessToken;
            if (_cursor.isNull(_cursorIndexOfAccessToken)) {
              _tmpAccessToken = null;
            } else {
              _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
            }
            final String _tmpDefaultBoardId;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardId)) {
              _tmpDefaultBoardId = null;
            } else {
              _tmpDefaultBoardId = _cursor.getString(_cursorIndexOfDefaultBoardId);
            }
            final String _tmpDefaultBoardName;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardName)) {
              _tmpDefaultBoardName = null;
            } else {
              _tmpDefaultBoardName = _cursor.getString(_cursorIndexOfDefaultBoardName);
            }
            final boolean _tmpAutoPost;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoPost);
            _tmpAutoPost = _tmp != 0;
            final boolean _tmpAutoLike;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAutoLike);
            _tmpAutoLike = _tmp_1 != 0;
            final boolean _tmpAutoFollow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAutoFollow);
            _tmpAutoFollow = _tmp_2 != 0;
            final boolean _tmpAutoUnfollow;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAutoUnfollow);
            _tmpAutoUnfollow = _tmp_3 != 0;
            final int _tmpMaxPostsPerDay;
            _tmpMaxPostsPerDay = _cursor.getInt(_cursorIndexOfMaxPostsPerDay);
            final int _tmpMaxLikesPerDay;
            _tmpMaxLikesPerDay = _cursor.getInt(_cursorIndexOfMaxLikesPerDay);
            final int _tmpMaxFollowsPerDay;
            _tmpMaxFollowsPerDay = _cursor.getInt(_cursorIndexOfMaxFollowsPerDay);
            final int _tmpMaxUnfollowsPerDay;
            _tmpMaxUnfollowsPerDay = _cursor.getInt(_cursorIndexOfMaxUnfollowsPerDay);
            final int _tmpIntervalMinutes;
            _tmpIntervalMinutes = _cursor.getInt(_cursorIndexOfIntervalMinutes);
            final List<String> _tmpTargetKeywords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfTargetKeywords);
            _tmpTargetKeywords = __converters.toStringList(_tmp_4);
            final List<String> _tmpCompetitorUsers;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfCompetitorUsers);
            _tmpCompetitorUsers = __converters.toStringList(_tmp_5);
            final List<String> _tmpTargetBoards;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfTargetBoards);
            _tmpTargetBoards = __converters.toStringList(_tmp_6);
            final List<String> _tmpTargetUsers;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfTargetUsers);
            _tmpTargetUsers = __converters.toStringList(_tmp_7);
            final int _tmpLikeDelayMinSec;
            _tmpLikeDelayMinSec = _cursor.getInt(_cursorIndexOfLikeDelayMinSec);
            final int _tmpLikeDelayMaxSec;
            _tmpLikeDelayMaxSec = _cursor.getInt(_cursorIndexOfLikeDelayMaxSec);
            final int _tmpFollowDelayMinSec;
            _tmpFollowDelayMinSec = _cursor.getInt(_cursorIndexOfFollowDelayMinSec);
            final int _tmpFollowDelayMaxSec;
            _tmpFollowDelayMaxSec = _cursor.getInt(_cursorIndexOfFollowDelayMaxSec);
            final int _tmpUnfollowPerBatch;
            _tmpUnfollowPerBatch = _cursor.getInt(_cursorIndexOfUnfollowPerBatch);
            final int _tmpUnfollowBatchIntervalMin;
            _tmpUnfollowBatchIntervalMin = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMin);
            final int _tmpUnfollowBatchIntervalMax;
            _tmpUnfollowBatchIntervalMax = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMax);
            final boolean _tmpUnfollowNonMutualOnly;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUnfollowNonMutualOnly);
            _tmpUnfollowNonMutualOnly = _tmp_8 != 0;
            final int _tmpPostDelayMinMin;
            _tmpPostDelayMinMin = _cursor.getInt(_cursorIndexOfPostDelayMinMin);
            final int _tmpPostDelayMaxMin;
            _tmpPostDelayMaxMin = _cursor.getInt(_cursorIndexOfPostDelayMaxMin);
            final String _tmpPostTitleTemplate;
            _tmpPostTitleTemplate = _cursor.getString(_cursorIndexOfPostTitleTemplate);
            final String _tmpPostDescriptionTemplate;
            _tmpPostDescriptionTemplate = _cursor.getString(_cursorIndexOfPostDescriptionTemplate);
            final List<String> _tmpPostHashtags;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfPostHashtags);
            _tmpPostHashtags = __converters.toStringList(_tmp_9);
            final int _tmpPostHashtagCount;
            _tmpPostHashtagCount = _cursor.getInt(_cursorIndexOfPostHashtagCount);
            final String _tmpPostDestinationUrlTemplate;
            _tmpPostDestinationUrlTemplate = _cursor.getString(_cursorIndexOfPostDestinationUrlTemplate);
            final List<ImageSource> _tmpImageSources;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfImageSources);
            _tmpImageSources = __converters.toImageSourceList(_tmp_10);
            final boolean _tmpDeleteUsedImages;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfDeleteUsedImages);
            _tmpDeleteUsedImages = _tmp_11 != 0;
            final boolean _tmpScheduleEnabled;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfScheduleEnabled);
            _tmpScheduleEnabled = _tmp_12 != 0;
            final int _tmpScheduleStartHour;
            _tmpScheduleStartHour = _cursor.getInt(_cursorIndexOfScheduleStartHour);
            final int _tmpScheduleEndHour;
            _tmpScheduleEndHour = _cursor.getInt(_cursorIndexOfScheduleEndHour);
            final List<Integer> _tmpScheduleDays;
            final String _tmp_13;
            _tmp_13 = _cursor.getString(_cursorIndexOfScheduleDays);
            _tmpScheduleDays = __converters.toIntList(_tmp_13);
            final boolean _tmpIsActive;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_14 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpPinterestUserId;
            if (_cursor.isNull(_cursorIndexOfPinterestUserId)) {
              _tmpPinterestUserId = null;
            } else {
              _tmpPinterestUserId = _cursor.getLong(_cursorIndexOfPinterestUserId);
            }
            final int _tmpGlobalPostsLimit;
            _tmpGlobalPostsLimit = _cursor.getInt(_cursorIndexOfGlobalPostsLimit);
            final boolean _tmpDelegateIntervals;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfDelegateIntervals);
            _tmpDelegateIntervals = _tmp_15 != 0;
            _result = new Account(_tmpId,_tmpUsername,_tmpCookies,_tmpAccessToken,_tmpDefaultBoardId,_tmpDefaultBoardName,_tmpAutoPost,_tmpAutoLike,_tmpAutoFollow,_tmpAutoUnfollow,_tmpMaxPostsPerDay,_tmpMaxLikesPerDay,_tmpMaxFollowsPerDay,_tmpMaxUnfollowsPerDay,_tmpIntervalMinutes,_tmpTargetKeywords,_tmpCompetitorUsers,_tmpTargetBoards,_tmpTargetUsers,_tmpLikeDelayMinSec,_tmpLikeDelayMaxSec,_tmpFollowDelayMinSec,_tmpFollowDelayMaxSec,_tmpUnfollowPerBatch,_tmpUnfollowBatchIntervalMin,_tmpUnfollowBatchIntervalMax,_tmpUnfollowNonMutualOnly,_tmpPostDelayMinMin,_tmpPostDelayMaxMin,_tmpPostTitleTemplate,_tmpPostDescriptionTemplate,_tmpPostHashtags,_tmpPostHashtagCount,_tmpPostDestinationUrlTemplate,_tmpImageSources,_tmpDeleteUsedImages,_tmpScheduleEnabled,_tmpScheduleStartHour,_tmpScheduleEndHour,_tmpScheduleDays,_tmpIsActive,_tmpCreatedAt,_tmpPinterestUserId,_tmpGlobalPostsLimit,_tmpDelegateIntervals);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Exact match on username using SQLite's `=`. Unless the column declares a different collation,
   * case matters here, so "Alice" does not find "alice".
   */
  @Override
  public Object getAccountByUsername(final String username,
      final Continuation<? super Account> $completion) {
    // `LIMIT 1` with no order. If several rows share a username, which one is returned is not
    // defined.
    final String _sql = "SELECT * FROM accounts WHERE username = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, username);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Account>() {
      @Override
      @Nullable
      public Account call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "cookies");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
          final int _cursorIndexOfDefaultBoardId = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardId");
          final int _cursorIndexOfDefaultBoardName = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardName");
          final int _cursorIndexOfAutoPost = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPost");
          final int _cursorIndexOfAutoLike = CursorUtil.getColumnIndexOrThrow(_cursor, "autoLike");
          final int _cursorIndexOfAutoFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoFollow");
          final int _cursorIndexOfAutoUnfollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoUnfollow");
          final int _cursorIndexOfMaxPostsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPostsPerDay");
          final int _cursorIndexOfMaxLikesPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLikesPerDay");
          final int _cursorIndexOfMaxFollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFollowsPerDay");
          final int _cursorIndexOfMaxUnfollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUnfollowsPerDay");
          final int _cursorIndexOfIntervalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "intervalMinutes");
          final int _cursorIndexOfTargetKeywords = CursorUtil.getColumnIndexOrThrow(_cursor, "targetKeywords");
          final int _cursorIndexOfCompetitorUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "competitorUsers");
          final int _cursorIndexOfTargetBoards = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBoards");
          final int _cursorIndexOfTargetUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "targetUsers");
          final int _cursorIndexOfLikeDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMinSec");
          final int _cursorIndexOfLikeDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMaxSec");
          final int _cursorIndexOfFollowDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMinSec");
          final int _cursorIndexOfFollowDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMaxSec");
          final int _cursorIndexOfUnfollowPerBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowPerBatch");
          final int _cursorIndexOfUnfollowBatchIntervalMin = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMin");
          final int _cursorIndexOfUnfollowBatchIntervalMax = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMax");
          final int _cursorIndexOfUnfollowNonMutualOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowNonMutualOnly");
          final int _cursorIndexOfPostDelayMinMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMinMin");
          final int _cursorIndexOfPostDelayMaxMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMaxMin");
          final int _cursorIndexOfPostTitleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTemplate");
          final int _cursorIndexOfPostDescriptionTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDescriptionTemplate");
          final int _cursorIndexOfPostHashtags = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtags");
          final int _cursorIndexOfPostHashtagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtagCount");
          final int _cursorIndexOfPostDestinationUrlTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDestinationUrlTemplate");
          final int _cursorIndexOfImageSources = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSources");
          final int _cursorIndexOfDeleteUsedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteUsedImages");
          final int _cursorIndexOfScheduleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEnabled");
          final int _cursorIndexOfScheduleStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleStartHour");
          final int _cursorIndexOfScheduleEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEndHour");
          final int _cursorIndexOfScheduleDays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDays");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfPinterestUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "pinterestUserId");
          final int _cursorIndexOfGlobalPostsLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "globalPostsLimit");
          final int _cursorIndexOfDelegateIntervals = CursorUtil.getColumnIndexOrThrow(_cursor, "delegateIntervals");
          final Account _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpCookies;
            if (_cursor.isNull(_cursorIndexOfCookies)) {
              _tmpCookies = null;
            } else {
              _tmpCookies = _cursor.getString(_cursorIndexOfCookies);
            }
            final String _tmpAccessToken;
            if (_cursor.isNull(_cursorIndexOfAccessToken)) {
              _tmpAccessToken = null;
            } else {
              _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
            }
            final String _tmpDefaultBoardId;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardId)) {
              _tmpDefaultBoardId = null;
            } else {
              _tmpDefaultBoardId = _cursor.getString(_cursorIndexOfDefaultBoardId);
            }
            final String _tmpDefaultBoardName;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardName)) {
              _tmpDefaultBoardName = null;
            } else {
              _tmpDefaultBoardName = _cursor.getString(_cursorIndexOfDefaultBoardName);
            }
            final boolean _tmpAutoPost;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoPost);
            _tmpAutoPost = _tmp != 0;
            final boolean _tmpAutoLike;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAutoLike);
            _tmpAutoLike = _tmp_1 != 0;
            final boolean _tmpAutoFollow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAutoFollow);
            _tmpAutoFollow = _tmp_2 != 0;
            final boolean _tmpAutoUnfollow;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAutoUnfollow);
            _tmpAutoUnfollow = _tmp_3 != 0;
            final int _tmpMaxPostsPerDay;
            _tmpMaxPostsPerDay = _cursor.getInt(_cursorIndexOfMaxPostsPerDay);
            final int _tmpMaxLikesPerDay;
            _tmpMaxLikesPerDay = _cursor.getInt(_cursorIndexOfMaxLikesPerDay);
            final int _tmpMaxFollowsPerDay;
            _tmpMaxFollowsPerDay = _cursor.getInt(_cursorIndexOfMaxFollowsPerDay);
            final int _tmpMaxUnfollowsPerDay;
            _tmpMaxUnfollowsPerDay = _cursor.getInt(_cursorIndexOfMaxUnfollowsPerDay);
            final int _tmpIntervalMinutes;
            _tmpIntervalMinutes = _cursor.getInt(_cursorIndexOfIntervalMinutes);
            final List<String> _tmpTargetKeywords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfTargetKeywords);
            _tmpTargetKeywords = __converters.toStringList(_tmp_4);
            final List<String> _tmpCompetitorUsers;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfCompetitorUsers);
            _tmpCompetitorUsers = __converters.toStringList(_tmp_5);
            final List<String> _tmpTargetBoards;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfTargetBoards);
            _tmpTargetBoards = __converters.toStringList(_tmp_6);
            final List<String> _tmpTargetUsers;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfTargetUsers);
            _tmpTargetUsers = __converters.toStringList(_tmp_7);
            final int _tmpLikeDelayMinSec;
            _tmpLikeDelayMinSec = _cursor.getInt(_cursorIndexOfLikeDelayMinSec);
            final int _tmpLikeDelayMaxSec;
            _tmpLikeDelayMaxSec = _cursor.getInt(_cursorIndexOfLikeDelayMaxSec);
            final int _tmpFollowDelayMinSec;
            _tmpFollowDelayMinSec = _cursor.getInt(_cursorIndexOfFollowDelayMinSec);
            final int _tmpFollowDelayMaxSec;
            _tmpFollowDelayMaxSec = _cursor.getInt(_cursorIndexOfFollowDelayMaxSec);
            final int _tmpUnfollowPerBatch;
            _tmpUnfollowPerBatch = _cursor.getInt(_cursorIndexOfUnfollowPerBatch);
            final int _tmpUnfollowBatchIntervalMin;
            _tmpUnfollowBatchIntervalMin = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMin);
            final int _tmpUnfollowBatchIntervalMax;
            _tmpUnfollowBatchIntervalMax = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMax);
            final boolean _tmpUnfollowNonMutualOnly;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUnfollowNonMutualOnly);
            _tmpUnfollowNonMutualOnly = _tmp_8 != 0;
            final int _tmpPostDelayMinMin;
            _tmpPostDelayMinMin = _cursor.getInt(_cursorIndexOfPostDelayMinMin);
            final int _tmpPostDelayMaxMin;
            _tmpPostDelayMaxMin = _cursor.getInt(_cursorIndexOfPostDelayMaxMin);
            final String _tmpPostTitleTemplate;
            _tmpPostTitleTemplate = _cursor.getString(_cursorIndexOfPostTitleTemplate);
            final String _tmpPostDescriptionTemplate;
            _tmpPostDescriptionTemplate = _cursor.getString(_cursorIndexOfPostDescriptionTemplate);
            final List<String> _tmpPostHashtags;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfPostHashtags);
            _tmpPostHashtags = __converters.toStringList(_tmp_9);
            final int _tmpPostHashtagCount;
            _tmpPostHashtagCount = _cursor.getInt(_cursorIndexOfPostHashtagCount);
            final String _tmpPostDestinationUrlTemplate;
            _tmpPostDestinationUrlTemplate = _cursor.getString(_cursorIndexOfPostDestinationUrlTemplate);
            final List<ImageSource> _tmpImageSources;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfImageSources);
            _tmpImageSources = __converters.toImageSourceList(_tmp_10);
            final boolean _tmpDeleteUsedImages;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfDeleteUsedImages);
            _tmpDeleteUsedImages = _tmp_11 != 0;
            final boolean _tmpScheduleEnabled;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfScheduleEnabled);
            _tmpScheduleEnabled = _tmp_12 != 0;
            final int _tmpScheduleStartHour;
            _tmpScheduleStartHour = _cursor.getInt(_cursorIndexOfScheduleStartHour);
            final int _tmpScheduleEndHour;
            _tmpScheduleEndHour = _cursor.getInt(_cursorIndexOfScheduleEndHour);
            final List<Integer> _tmpScheduleDays;
            final String _tmp_13;
            _tmp_13 = _cursor.getString(_cursorIndexOfScheduleDays);
            _tmpScheduleDays = __converters.toIntList(_tmp_13);
            final boolean _tmpIsActive;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_14 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpPinterestUserId;
            if (_cursor.isNull(_cursorIndexOfPinterestUserId)) {
              _tmpPinterestUserId = null;
            } else {
              _tmpPinterestUserId = _cursor.getLong(_cursorIndexOfPinterestUserId);
            }
            final int _tmpGlobalPostsLimit;
            _tmpGlobalPostsLimit = _cursor.getInt(_cursorIndexOfGlobalPostsLimit);
            final boolean _tmpDelegateIntervals;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfDelegateIntervals);
            _tmpDelegateIntervals = _tmp_15 != 0;
            _result = new Account(_tmpId,_tmpUsername,_tmpCookies,_tmpAccessToken,_tmpDefaultBoardId,_tmpDefaultBoardName,_tmpAutoPost,_tmpAutoLike,_tmpAutoFollow,_tmpAutoUnfollow,_tmpMaxPostsPerDay,_tmpMaxLikesPerDay,_tmpMaxFollowsPerDay,_tmpMaxUnfollowsPerDay,_tmpIntervalMinutes,_tmpTargetKeywords,_tmpCompetitorUsers,_tmpTargetBoards,_tmpTargetUsers,_tmpLikeDelayMinSec,_tmpLikeDelayMaxSec,_tmpFollowDelayMinSec,_tmpFollowDelayMaxSec,_tmpUnfollowPerBatch,_tmpUnfollowBatchIntervalMin,_tmpUnfollowBatchIntervalMax,_tmpUnfollowNonMutualOnly,_tmpPostDelayMinMin,_tmpPostDelayMaxMin,_tmpPostTitleTemplate,_tmpPostDescriptionTemplate,_tmpPostHashtags,_tmpPostHashtagCount,_tmpPostDestinationUrlTemplate,_tmpImageSources,_tmpDeleteUsedImages,_tmpScheduleEnabled,_tmpScheduleStartHour,_tmpScheduleEndHour,_tmpScheduleDays,_tmpIsActive,_tmpCreatedAt,_tmpPinterestUserId,_tmpGlobalPostsLimit,_tmpDelegateIntervals);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Case-insensitive lookup by username. Returns null when nothing matches.
   */
  @Override
  public Object getAccountByUsernameIgnoreCase(final String username,
      final Continuation<? super Account> $completion) {
    // Both sides are lowered in SQL. SQLite's built-in `LOWER` folds only ASCII letters, so
    // "ALICE" matches "alice" but non-ASCII capitals are left as they are. Wrapping the column in
    // a function also keeps an index on `username` from being used for this lookup.
    final String _sql = "SELECT * FROM accounts WHERE LOWER(username) = LOWER(?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, username);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Account>() {
      @Override
      @Nullable
      public Account call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "cookies");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
          final int _cursorIndexOfDefaultBoardId = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardId");
          final int _cursorIndexOfDefaultBoardName = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardName");
          final int _cursorIndexOfAutoPost = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPost");
          final int _cursorIndexOfAutoLike = CursorUtil.getColumnIndexOrThrow(_cursor, "autoLike");
          final int _cursorIndexOfAutoFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoFollow");
          final int _cursorIndexOfAutoUnfollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoUnfollow");
          final int _cursorIndexOfMaxPostsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPostsPerDay");
          final int _cursorIndexOfMaxLikesPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLikesPerDay");
          final int _cursorIndexOfMaxFollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFollowsPerDay");
          final int _cursorIndexOfMaxUnfollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUnfollowsPerDay");
          final int _cursorIndexOfIntervalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "intervalMinutes");
          final int _cursorIndexOfTargetKeywords = CursorUtil.getColumnIndexOrThrow(_cursor, "targetKeywords");
          final int _cursorIndexOfCompetitorUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "competitorUsers");
          final int _cursorIndexOfTargetBoards = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBoards");
          final int _cursorIndexOfTargetUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "targetUsers");
          final int _cursorIndexOfLikeDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMinSec");
          final int _cursorIndexOfLikeDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMaxSec");
          final int _cursorIndexOfFollowDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMinSec");
          final int _cursorIndexOfFollowDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMaxSec");
          final int _cursorIndexOfUnfollowPerBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowPerBatch");
          final int _cursorIndexOfUnfollowBatchIntervalMin = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMin");
          final int _cursorIndexOfUnfollowBatchIntervalMax = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMax");
          final int _cursorIndexOfUnfollowNonMutualOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowNonMutualOnly");
          final int _cursorIndexOfPostDelayMinMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMinMin");
          final int _cursorIndexOfPostDelayMaxMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMaxMin");
          final int _cursorIndexOfPostTitleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTemplate");
          final int _cursorIndexOfPostDescriptionTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDescriptionTemplate");
          final int _cursorIndexOfPostHashtags = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtags");
          final int _cursorIndexOfPostHashtagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtagCount");
          final int _cursorIndexOfPostDestinationUrlTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDestinationUrlTemplate");
          final int _cursorIndexOfImageSources = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSources");
          final int _cursorIndexOfDeleteUsedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteUsedImages");
          final int _cursorIndexOfScheduleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEnabled");
          final int _cursorIndexOfScheduleStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleStartHour");
          final int _cursorIndexOfScheduleEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEndHour");
          final int _cursorIndexOfScheduleDays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDays");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfPinterestUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "pinterestUserId");
          final int _cursorIndexOfGlobalPostsLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "globalPostsLimit");
          final int _cursorIndexOfDelegateIntervals = CursorUtil.getColumnIndexOrThrow(_cursor, "delegateIntervals");
          final Account _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpCookies;
            if (_cursor.isNull(_cursorIndexOfCookies)) {
              _tmpCookies = null;
            } else {
              _tmpCookies = _cursor.getString(_cursorIndexOfCookies);
            }
            final String _tmpAccessToken;
            if (_cursor.isNull(_cursorIndexOfAccessToken)) {
              _tmpAccessToken = null;
            } else {
              _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
            }
            final String _tmpDefaultBoardId;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardId)) {
              _tmpDefaultBoardId = null;
            } else {
              _tmpDefaultBoardId = _cursor.getString(_cursorIndexOfDefaultBoardId);
            }
            final String _tmpDefaultBoardName;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardName)) {
              _tmpDefaultBoardName = null;
            } else {
              _tmpDefaultBoardName = _cursor.getString(_cursorIndexOfDefaultBoardName);
            }
            final boolean _tmpAutoPost;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoPost);
            _tmpAutoPost = _tmp != 0;
            final boolean _tmpAutoLike;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAutoLike);
            _tmpAutoLike = _tmp_1 != 0;
            final boolean _tmpAutoFollow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAutoFollow);
            _tmpAutoFollow = _tmp_2 != 0;
            final boolean _tmpAutoUnfollow;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAutoUnfollow);
            _tmpAutoUnfollow = _tmp_3 != 0;
            final int _tmpMaxPostsPerDay;
            _tmpMaxPostsPerDay = _cursor.getInt(_cursorIndexOfMaxPostsPerDay);
            final int _tmpMaxLikesPerDay;
            _tmpMaxLikesPerDay = _cursor.getInt(_cursorIndexOfMaxLikesPerDay);
            final int _tmpMaxFollowsPerDay;
            _tmpMaxFollowsPerDay = _cursor.getInt(_cursorIndexOfMaxFollowsPerDay);
            final int _tmpMaxUnfollowsPerDay;
            _tmpMaxUnfollowsPerDay = _cursor.getInt(_cursorIndexOfMaxUnfollowsPerDay);
            final int _tmpIntervalMinutes;
            _tmpIntervalMinutes = _cursor.getInt(_cursorIndexOfIntervalMinutes);
            final List<String> _tmpTargetKeywords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfTargetKeywords);
            _tmpTargetKeywords = __converters.toStringList(_tmp_4);
            final List<String> _tmpCompetitorUsers;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfCompetitorUsers);
            _tmpCompetitorUsers = __converters.toStringList(_tmp_5);
            final List<String> _tmpTargetBoards;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfTargetBoards);
            _tmpTargetBoards = __converters.toStringList(_tmp_6);
            final List<String> _tmpTargetUsers;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfTargetUsers);
            _tmpTargetUsers = __converters.toStringList(_tmp_7);
            final int _tmpLikeDelayMinSec;
            _tmpLikeDelayMinSec = _cursor.getInt(_cursorIndexOfLikeDelayMinSec);
            final int _tmpLikeDelayMaxSec;
            _tmpLikeDelayMaxSec = _cursor.getInt(_cursorIndexOfLikeDelayMaxSec);
            final int _tmpFollowDelayMinSec;
            _tmpFollowDelayMinSec = _cursor.getInt(_cursorIndexOfFollowDelayMinSec);
            final int _tmpFollowDelayMaxSec;
            _tmpFollowDelayMaxSec = _cursor.getInt(_cursorIndexOfFollowDelayMaxSec);
            final int _tmpUnfollowPerBatch;
            _tmpUnfollowPerBatch = _cursor.getInt(_cursorIndexOfUnfollowPerBatch);
            final int _tmpUnfollowBatchIntervalMin;
            _tmpUnfollowBatchIntervalMin = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMin);
            final int _tmpUnfollowBatchIntervalMax;
            _tmpUnfollowBatchIntervalMax = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMax);
            final boolean _tmpUnfollowNonMutualOnly;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUnfollowNonMutualOnly);
            _tmpUnfollowNonMutualOnly = _tmp_8 != 0;
            final int _tmpPostDelayMinMin;
            _tmpPostDelayMinMin = _cursor.getInt(_cursorIndexOfPostDelayMinMin);
            final int _tmpPostDelayMaxMin;
            _tmpPostDelayMaxMin = _cursor.getInt(_cursorIndexOfPostDelayMaxMin);
            final String _tmpPostTitleTemplate;
            _tmpPostTitleTemplate = _cursor.getString(_cursorIndexOfPostTitleTemplate);
            final String _tmpPostDescriptionTemplate;
            _tmpPostDescriptionTemplate = _cursor.getString(_cursorIndexOfPostDescriptionTemplate);
            final List<String> _tmpPostHashtags;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfPostHashtags);
            _tmpPostHashtags = __converters.toStringList(_tmp_9);
            final int _tmpPostHashtagCount;
            _tmpPostHashtagCount = _cursor.getInt(_cursorIndexOfPostHashtagCount);
            final String _tmpPostDestinationUrlTemplate;
            _tmpPostDestinationUrlTemplate = _cursor.getString(_cursorIndexOfPostDestinationUrlTemplate);
            final List<ImageSource> _tmpImageSources;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfImageSources);
            _tmpImageSources = __converters.toImageSourceList(_tmp_10);
            final boolean _tmpDeleteUsedImages;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfDeleteUsedImages);
            _tmpDeleteUsedImages = _tmp_11 != 0;
            final boolean _tmpScheduleEnabled;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfScheduleEnabled);
            _tmpScheduleEnabled = _tmp_12 != 0;
            final int _tmpScheduleStartHour;
            _tmpScheduleStartHour = _cursor.getInt(_cursorIndexOfScheduleStartHour);
            final int _tmpScheduleEndHour;
            _tmpScheduleEndHour = _cursor.getInt(_cursorIndexOfScheduleEndHour);
            final List<Integer> _tmpScheduleDays;
            final String _tmp_13;
            _tmp_13 = _cursor.getString(_cursorIndexOfScheduleDays);
            _tmpScheduleDays = __converters.toIntList(_tmp_13);
            final boolean _tmpIsActive;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_14 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpPinterestUserId;
            if (_cursor.isNull(_cursorIndexOfPinterestUserId)) {
              _tmpPinterestUserId = null;
            } else {
              _tmpPinterestUserId = _cursor.getLong(_cursorIndexOfPinterestUserId);
            }
            final int _tmpGlobalPostsLimit;
            _tmpGlobalPostsLimit = _cursor.getInt(_cursorIndexOfGlobalPostsLimit);
            final boolean _tmpDelegateIntervals;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfDelegateIntervals);
            _tmpDelegateIntervals = _tmp_15 != 0;
            _result = new Account(_tmpId,_tmpUsername,_tmpCookies,_tmpAccessToken,_tmpDefaultBoardId,_tmpDefaultBoardName,_tmpAutoPost,_tmpAutoLike,_tmpAutoFollow,_tmpAutoUnfollow,_tmpMaxPostsPerDay,_tmpMaxLikesPerDay,_tmpMaxFollowsPerDay,_tmpMaxUnfollowsPerDay,_tmpIntervalMinutes,_tmpTargetKeywords,_tmpCompetitorUsers,_tmpTargetBoards,_tmpTargetUsers,_tmpLikeDelayMinSec,_tmpLikeDelayMaxSec,_tmpFollowDelayMinSec,_tmpFollowDelayMaxSec,_tmpUnfollowPerBatch,_tmpUnfollowBatchIntervalMin,_tmpUnfollowBatchIntervalMax,_tmpUnfollowNonMutualOnly,_tmpPostDelayMinMin,_tmpPostDelayMaxMin,_tmpPostTitleTemplate,_tmpPostDescriptionTemplate,_tmpPostHashtags,_tmpPostHashtagCount,_tmpPostDestinationUrlTemplate,_tmpImageSources,_tmpDeleteUsedImages,_tmpScheduleEnabled,_tmpScheduleStartHour,_tmpScheduleEndHour,_tmpScheduleDays,_tmpIsActive,_tmpCreatedAt,_tmpPinterestUserId,_tmpGlobalPostsLimit,_tmpDelegateIntervals);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Looks an account up by its stored `pinterestUserId`. Returns null when no row has that id.
   */
  @Override
  public Object getAccountByPinterestUserId(final long userId,
      final Continuation<? super Account> $completion) {
    // `= ?` is never true for NULL, so rows whose `pinterestUserId` was never set cannot be found
    // this way. `LIMIT 1` with no order leaves the choice undefined if duplicates exist.
    final String _sql = "SELECT * FROM accounts WHERE pinterestUserId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Account>() {
      @Override
      @Nullable
      public Account call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "cookies");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
          final int _cursorIndexOfDefaultBoardId = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardId");
          final int _cursorIndexOfDefaultBoardName = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBoardName");
          final int _cursorIndexOfAutoPost = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPost");
          final int _cursorIndexOfAutoLike = CursorUtil.getColumnIndexOrThrow(_cursor, "autoLike");
          final int _cursorIndexOfAutoFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoFollow");
          final int _cursorIndexOfAutoUnfollow = CursorUtil.getColumnIndexOrThrow(_cursor, "autoUnfollow");
          final int _cursorIndexOfMaxPostsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPostsPerDay");
          final int _cursorIndexOfMaxLikesPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLikesPerDay");
          final int _cursorIndexOfMaxFollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFollowsPerDay");
          final int _cursorIndexOfMaxUnfollowsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUnfollowsPerDay");
          final int _cursorIndexOfIntervalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "intervalMinutes");
          final int _cursorIndexOfTargetKeywords = CursorUtil.getColumnIndexOrThrow(_cursor, "targetKeywords");
          final int _cursorIndexOfCompetitorUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "competitorUsers");
          final int _cursorIndexOfTargetBoards = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBoards");
          final int _cursorIndexOfTargetUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "targetUsers");
          final int _cursorIndexOfLikeDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMinSec");
          final int _cursorIndexOfLikeDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "likeDelayMaxSec");
          final int _cursorIndexOfFollowDelayMinSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMinSec");
          final int _cursorIndexOfFollowDelayMaxSec = CursorUtil.getColumnIndexOrThrow(_cursor, "followDelayMaxSec");
          final int _cursorIndexOfUnfollowPerBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowPerBatch");
          final int _cursorIndexOfUnfollowBatchIntervalMin = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMin");
          final int _cursorIndexOfUnfollowBatchIntervalMax = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowBatchIntervalMax");
          final int _cursorIndexOfUnfollowNonMutualOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "unfollowNonMutualOnly");
          final int _cursorIndexOfPostDelayMinMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMinMin");
          final int _cursorIndexOfPostDelayMaxMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMaxMin");
          final int _cursorIndexOfPostTitleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTemplate");
          final int _cursorIndexOfPostDescriptionTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDescriptionTemplate");
          final int _cursorIndexOfPostHashtags = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtags");
          final int _cursorIndexOfPostHashtagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtagCount");
          final int _cursorIndexOfPostDestinationUrlTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDestinationUrlTemplate");
          final int _cursorIndexOfImageSources = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSources");
          final int _cursorIndexOfDeleteUsedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteUsedImages");
          final int _cursorIndexOfScheduleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEnabled");
          final int _cursorIndexOfScheduleStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleStartHour");
          final int _cursorIndexOfScheduleEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEndHour");
          final int _cursorIndexOfScheduleDays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDays");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfPinterestUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "pinterestUserId");
          final int _cursorIndexOfGlobalPostsLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "globalPostsLimit");
          final int _cursorIndexOfDelegateIntervals = CursorUtil.getColumnIndexOrThrow(_cursor, "delegateIntervals");
          final Account _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpCookies;
            if (_cursor.isNull(_cursorIndexOfCookies)) {
              _tmpCookies = null;
            } else {
              _tmpCookies = _cursor.getString(_cursorIndexOfCookies);
            }
            final String _tmpAccessToken;
            if (_cursor.isNull(_cursorIndexOfAccessToken)) {
              _tmpAccessToken = null;
            } else {
              _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
            }
            final String _tmpDefaultBoardId;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardId)) {
              _tmpDefaultBoardId = null;
            } else {
              _tmpDefaultBoardId = _cursor.getString(_cursorIndexOfDefaultBoardId);
            }
            final String _tmpDefaultBoardName;
            if (_cursor.isNull(_cursorIndexOfDefaultBoardName)) {
              _tmpDefaultBoardName = null;
            } else {
              _tmpDefaultBoardName = _cursor.getString(_cursorIndexOfDefaultBoardName);
            }
            final boolean _tmpAutoPost;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoPost);
            _tmpAutoPost = _tmp != 0;
            final boolean _tmpAutoLike;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAutoLike);
            _tmpAutoLike = _tmp_1 != 0;
            final boolean _tmpAutoFollow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAutoFollow);
            _tmpAutoFollow = _tmp_2 != 0;
            final boolean _tmpAutoUnfollow;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAutoUnfollow);
            _tmpAutoUnfollow = _tmp_3 != 0;
            final int _tmpMaxPostsPerDay;
            _tmpMaxPostsPerDay = _cursor.getInt(_cursorIndexOfMaxPostsPerDay);
            final int _tmpMaxLikesPerDay;
            _tmpMaxLikesPerDay = _cursor.getInt(_cursorIndexOfMaxLikesPerDay);
            final int _tmpMaxFollowsPerDay;
            _tmpMaxFollowsPerDay = _cursor.getInt(_cursorIndexOfMaxFollowsPerDay);
            final int _tmpMaxUnfollowsPerDay;
            _tmpMaxUnfollowsPerDay = _cursor.getInt(_cursorIndexOfMaxUnfollowsPerDay);
            final int _tmpIntervalMinutes;
            _tmpIntervalMinutes = _cursor.getInt(_cursorIndexOfIntervalMinutes);
            final List<String> _tmpTargetKeywords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfTargetKeywords);
            _tmpTargetKeywords = __converters.toStringList(_tmp_4);
            final List<String> _tmpCompetitorUsers;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfCompetitorUsers);
            _tmpCompetitorUsers = __converters.toStringList(_tmp_5);
            final List<String> _tmpTargetBoards;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfTargetBoards);
            _tmpTargetBoards = __converters.toStringList(_tmp_6);
            final List<String> _tmpTargetUsers;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfTargetUsers);
            _tmpTargetUsers = __converters.toStringList(_tmp_7);
            final int _tmpLikeDelayMinSec;
            _tmpLikeDelayMinSec = _cursor.getInt(_cursorIndexOfLikeDelayMinSec);
            final int _tmpLikeDelayMaxSec;
            _tmpLikeDelayMaxSec = _cursor.getInt(_cursorIndexOfLikeDelayMaxSec);
            final int _tmpFollowDelayMinSec;
            _tmpFollowDelayMinSec = _cursor.getInt(_cursorIndexOfFollowDelayMinSec);
            final int _tmpFollowDelayMaxSec;
            _tmpFollowDelayMaxSec = _cursor.getInt(_cursorIndexOfFollowDelayMaxSec);
            final int _tmpUnfollowPerBatch;
            _tmpUnfollowPerBatch = _cursor.getInt(_cursorIndexOfUnfollowPerBatch);
            final int _tmpUnfollowBatchIntervalMin;
            _tmpUnfollowBatchIntervalMin = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMin);
            final int _tmpUnfollowBatchIntervalMax;
            _tmpUnfollowBatchIntervalMax = _cursor.getInt(_cursorIndexOfUnfollowBatchIntervalMax);
            final boolean _tmpUnfollowNonMutualOnly;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUnfollowNonMutualOnly);
            _tmpUnfollowNonMutualOnly = _tmp_8 != 0;
            final int _tmpPostDelayMinMin;
            _tmpPostDelayMinMin = _cursor.getInt(_cursorIndexOfPostDelayMinMin);
            final int _tmpPostDelayMaxMin;
            _tmpPostDelayMaxMin = _cursor.getInt(_cursorIndexOfPostDelayMaxMin);
            final String _tmpPostTitleTemplate;
            _tmpPostTitleTemplate = _cursor.getString(_cursorIndexOfPostTitleTemplate);
            final String _tmpPostDescriptionTemplate;
            _tmpPostDescriptionTemplate = _cursor.getString(_cursorIndexOfPostDescriptionTemplate);
            final List<String> _tmpPostHashtags;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfPostHashtags);
            _tmpPostHashtags = __converters.toStringList(_tmp_9);
            final int _tmpPostHashtagCount;
            _tmpPostHashtagCount = _cursor.getInt(_cursorIndexOfPostHashtagCount);
            final String _tmpPostDestinationUrlTemplate;
            _tmpPostDestinationUrlTemplate = _cursor.getString(_cursorIndexOfPostDestinationUrlTemplate);
            final List<ImageSource> _tmpImageSources;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfImageSources);
            _tmpImageSources = __converters.toImageSourceList(_tmp_10);
            final boolean _tmpDeleteUsedImages;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfDeleteUsedImages);
            _tmpDeleteUsedImages = _tmp_11 != 0;
            final boolean _tmpScheduleEnabled;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfScheduleEnabled);
            _tmpScheduleEnabled = _tmp_12 != 0;
            final int _tmpScheduleStartHour;
            _tmpScheduleStartHour = _cursor.getInt(_cursorIndexOfScheduleStartHour);
            final int _tmpScheduleEndHour;
            _tmpScheduleEndHour = _cursor.getInt(_cursorIndexOfScheduleEndHour);
            final List<Integer> _tmpScheduleDays;
            final String _tmp_13;
            _tmp_13 = _cursor.getString(_cursorIndexOfScheduleDays);
            _tmpScheduleDays = __converters.toIntList(_tmp_13);
            final boolean _tmpIsActive;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_14 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpPinterestUserId;
            if (_cursor.isNull(_cursorIndexOfPinterestUserId)) {
              _tmpPinterestUserId = null;
            } else {
              _tmpPinterestUserId = _cursor.getLong(_cursorIndexOfPinterestUserId);
            }
            final int _tmpGlobalPostsLimit;
            _tmpGlobalPostsLimit = _cursor.getInt(_cursorIndexOfGlobalPostsLimit);
            final boolean _tmpDelegateIntervals;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfDelegateIntervals);
            _tmpDelegateIntervals = _tmp_15 != 0;
            _result = new Account(_tmpId,_tmpUsername,_tmpCookies,_tmpAccessToken,_tmpDefaultBoardId,_tmpDefaultBoardName,_tmpAutoPost,_tmpAutoLike,_tmpAutoFollow,_tmpAutoUnfollow,_tmpMaxPostsPerDay,_tmpMaxLikesPerDay,_tmpMaxFollowsPerDay,_tmpMaxUnfollowsPerDay,_tmpIntervalMinutes,_tmpTargetKeywords,_tmpCompetitorUsers,_tmpTargetBoards,_tmpTargetUsers,_tmpLikeDelayMinSec,_tmpLikeDelayMaxSec,_tmpFollowDelayMinSec,_tmpFollowDelayMaxSec,_tmpUnfollowPerBatch,_tmpUnfollowBatchIntervalMin,_tmpUnfollowBatchIntervalMax,_tmpUnfollowNonMutualOnly,_tmpPostDelayMinMin,_tmpPostDelayMaxMin,_tmpPostTitleTemplate,_tmpPostDescriptionTemplate,_tmpPostHashtags,_tmpPostHashtagCount,_tmpPostDestinationUrlTemplate,_tmpImageSources,_tmpDeleteUsedImages,_tmpScheduleEnabled,_tmpScheduleStartHour,_tmpScheduleEndHour,_tmpScheduleDays,_tmpIsActive,_tmpCreatedAt,_tmpPinterestUserId,_tmpGlobalPostsLimit,_tmpDelegateIntervals);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the number of rows in `accounts`. An empty table gives 0.
   */
  @Override
  public Object getAccountCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM accounts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // `COUNT(*)` always returns one row, so the 0 fallback covers only a cursor with no
          // rows.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // The count is read by position because the result column has no name to look up.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * `Converters` is created directly by this class, so nothing needs to be supplied to Room from
   * outside, and the list is empty.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
