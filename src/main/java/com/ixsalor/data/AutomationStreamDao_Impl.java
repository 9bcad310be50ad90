/*
 * Stores and loads automation stream records in the automation_streams table through Room, turning
 * each AutomationStream into a 22-column row and back again. Each write (insert, update, delete of
 * one entity, delete of all rows for an account) runs inside a database transaction on Room's
 * transaction executor and is driven from a Kotlin continuation. Each read binds its arguments to
 * a pooled RoomSQLiteQuery, runs it off the caller's thread and rebuilds entities column by
 * column. The list-valued fields pass through one shared Converters instance: lists become strings
 * when written and strings become lists when read. For that reason, the bind order in the adapters
 * and the column names looked up in the readers must stay in step with the table's columns. The
 * constructor builds the adapters and the shared delete statement once, and every later call
 * reuses them.
 */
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
 * Implements the AutomationStreamDao contract against a single RoomDatabase. Each public data
 * method returns Object and takes a Continuation because that is the Java shape of a Kotlin
 * suspend function. CoroutinesRoom.execute returns either the finished value or the coroutine
 * suspension marker, and the caller's coroutine resumes with the value from the Callable.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AutomationStreamDao_Impl implements AutomationStreamDao {
  // Database handle shared by every adapter, statement and query in this class. Transactions begun
  // on it by one method affect only that method's Callable, because each Callable begins and ends
  // its own.
  private final RoomDatabase __db;

  // Writes a whole entity. Its SQL uses INSERT OR REPLACE, so an entity whose key already exists
  // overwrites that row instead of raising a conflict.
  private final EntityInsertionAdapter<AutomationStream> __insertionAdapterOfAutomationStream;

  // Deletes by primary key only. The other fields of the entity passed in play no part in choosing
  // the row.
  private final EntityDeletionOrUpdateAdapter<AutomationStream> __deletionAdapterOfAutomationStream;

  // Rewrites every column of the row whose id equals the entity's id. Conflicts abort the
  // statement rather than being replaced.
  private final EntityDeletionOrUpdateAdapter<AutomationStream> __updateAdapterOfAutomationStream;

  // One compiled DELETE reused across calls to deleteAllForAccount. Callers must pair each acquire
  // with a release so the statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForAccount;

  // Single converter instance used both when binding list fields and when reading them back.
  // Whatever the from-methods produce must therefore be accepted by the matching to-methods,
  // because rows written here are decoded by the same object.
  private final Converters __converters = new Converters();

  // Builds the three entity adapters and the shared delete statement against the given database.
  // The methods below only use these objects and never rebuild them, so this constructor must run
  // before any DAO call.
  public AutomationStreamDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAutomationStream = new EntityInsertionAdapter<AutomationStream>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL before it reaches the key column, so the
        // database picks the key itself. For example, inserting an entity with id 0 into an empty
        // table stores NULL for the key, the database assigns 1, and insertAndReturnId hands back
        // 1. An entity with id 7 keeps key 7 and, because of OR REPLACE, overwrites any existing
        // row 7.
        return "INSERT OR REPLACE INTO `automation_streams` (`id`,`accountId`,`slotIndex`,`name`,`enabled`,`targetBoards`,`postTitleTemplate`,`postDescriptionTemplate`,`postHashtags`,`postHashtagCount`,`postDestinationUrlTemplate`,`imageSources`,`postDelayMinMin`,`postDelayMaxMin`,`maxPostsPerDay`,`deleteUsedImages`,`scheduleEnabled`,`scheduleStartHour`,`scheduleEndHour`,`scheduleDays`,`createdAt`,`delegateApplied`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder positions follow the column list in the SQL above exactly. Inserting, removing
      // or reordering a column means changing both the SQL and these indexes together.
      @Override
      protected void bind(@NonNull SupportSQLiteStatement statement,
          @NonNull final AutomationStream entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getAccountId());
        statement.bindLong(3, entity.getSlotIndex());
        statement.bindString(4, entity.getName());
        // Booleans are stored as the integers 1 and 0. The readers treat any non-zero integer as
        // true.
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(5, _tmp);
        // The target board list is stored as a single text value produced by the converter. Its
        // format is whatever Converters.fromStringList emits.
        final String _tmp_1 = __converters.fromStringList(entity.getTargetBoards());
        statement.bindString(6, _tmp_1);
        statement.bindString(7, entity.getPostTitleTemplate());
        statement.bindString(8, entity.getPostDescriptionTemplate());
        // Hashtags use the same string-list encoding as target boards, so both columns decode
        // through toStringList.
        final String _tmp_2 = __converters.fromStringList(entity.getPostHashtags());
        statement.bindString(9, _tmp_2);
        // The hashtag count is stored separately from the hashtag list, and nothing in this class
        // checks it against the list's size.
        statement.bindLong(10, entity.getPostHashtagCount());
        statement.bindString(11, entity.getPostDestinationUrlTemplate());
        // Image sources have their own converter pair, fromImageSourceList and toImageSourceList,
        // separate from the plain string lists.
        final String _tmp_3 = __converters.fromImageSourceList(entity.getImageSources());
        statement.bindString(12, _tmp_3);
        // The minimum and maximum delay columns are bound as given. No check here keeps the
        // minimum at or below the maximum.
        statement.bindLong(13, entity.getPostDelayMinMin());
        statement.bindLong(14, entity.getPostDelayMaxMin());
        statement.bindLong(15, entity.getMaxPostsPerDay());
        final int _tmp_4 = entity.getDeleteUsedImages() ? 1 : 0;
        statement.bindLong(16, _tmp_4);
        final int _tmp_5 = entity.getScheduleEnabled() ? 1 : 0;
        statement.bindLong(17, _tmp_5);
        // Start and end hours are stored as plain integers with no range check in this class. Any
        // ordering or wrap-around meaning is left to the code that reads them.
        statement.bindLong(18, entity.getScheduleStartHour());
        statement.bindLong(19, entity.getScheduleEndHour());
        // Schedule days are an integer list encoded to text by fromIntList and decoded by
        // toIntList on every read path below.
        final String _tmp_6 = __converters.fromIntList(entity.getScheduleDays());
        statement.bindString(20, _tmp_6);
        // createdAt is bound as a 64-bit integer, and the readers recover it with getLong, so no
        // precision is lost.
        statement.bindLong(21, entity.getCreatedAt());
        final int _tmp_7 = entity.getDelegateApplied() ? 1 : 0;
        statement.bindLong(22, _tmp_7);
      }
    };
    // Builds the delete-by-entity adapter. It needs only the key, so its bind method touches a
    // single field.
    this.__deletionAdapterOfAutomationStream = new EntityDeletionOrUpdateAdapter<AutomationStream>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Deleting an entity whose id has no row removes nothing and raises no error. The
        // affected-row count is not reported back to callers of deleteStream.
        return "DELETE FROM `automation_streams` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull SupportSQLiteStatement statement,
          @NonNull final AutomationStream entity) {
        // Only the id is bound. Changing other fields on the entity before deleting has no effect
        // on which row goes.
        statement.bindLong(1, entity.getId());
      }
    };
    // Builds the update adapter, whose 23 placeholders are the 22 column values followed by the
    // key used to find the row.
    this.__updateAdapterOfAutomationStream = new EntityDeletionOrUpdateAdapter<AutomationStream>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation fail the statement, and the exception surfaces to
        // the caller through the transaction in updateStream. Because id is both set and matched,
        // the row keeps its key.
        return "UPDATE OR ABORT `automation_streams` SET `id` = ?,`accountId` = ?,`slotIndex` = ?,`name` = ?,`enabled` = ?,`targetBoards` = ?,`postTitleTemplate` = ?,`postDescriptionTemplate` = ?,`postHashtags` = ?,`postHashtagCount` = ?,`postDestinationUrlTemplate` = ?,`imageSources` = ?,`postDelayMinMin` = ?,`postDelayMaxMin` = ?,`maxPostsPerDay` = ?,`deleteUsedImages` = ?,`scheduleEnabled` = ?,`scheduleStartHour` = ?,`scheduleEndHour` = ?,`scheduleDays` = ?,`createdAt` = ?,`delegateApplied` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull SupportSQLiteStatement statement,
          @NonNull final AutomationStream entity) {
        // Positions 1 to 22 mirror the insertion adapter's binding, so the two must be edited
        // together when the columns change.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getAccountId());
        statement.bindLong(3, entity.getSlotIndex());
        statement.bindString(4, entity.getName());
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(5, _tmp);
        final String _tmp_1 = __converters.fromStringList(entity.getTargetBoards());
        statement.bindString(6, _tmp_1);
        statement.bindString(7, entity.getPostTitleTemplate());
        statement.bindString(8, entity.getPostDescriptionTemplate());
        final String _tmp_2 = __converters.fromStringList(entity.getPostHashtags());
        statement.bindString(9, _tmp_2);
        statement.bindLong(10, entity.getPostHashtagCount());
        statement.bindString(11, entity.getPostDestinationUrlTemplate());
        final String _tmp_3 = __converters.fromImageSourceList(entity.getImageSources());
        statement.bindString(12, _tmp_3);
        statement.bindLong(13, entity.getPostDelayMinMin());
        statement.bindLong(14, entity.getPostDelayMaxMin());
        statement.bindLong(15, entity.getMaxPostsPerDay());
        final int _tmp_4 = entity.getDeleteUsedImages() ? 1 : 0;
        statement.bindLong(16, _tmp_4);
        final int _tmp_5 = entity.getScheduleEnabled() ? 1 : 0;
        statement.bindLong(17, _tmp_5);
        statement.bindLong(18, entity.getScheduleStartHour());
        statement.bindLong(19, entity.getScheduleEndHour());
        final String _tmp_6 = __converters.fromIntList(entity.getScheduleDays());
        statement.bindString(20, _tmp_6);
        statement.bindLong(21, entity.getCreatedAt());
        final int _tmp_7 = entity.getDelegateApplied() ? 1 : 0;
        statement.bindLong(22, _tmp_7);
        // Position 23 feeds the WHERE clause. For example, an entity with id 5 sets id = 5 on the
        // row where id = 5. An entity whose id has no row updates zero rows and reports no error.
        statement.bindLong(23, entity.getId());
      }
    };
    // Builds the shared DELETE used by deleteAllForAccount. Its single placeholder is the account
    // id.
    this.__preparedStmtOfDeleteAllForAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every stream of the account, whatever its slot or enabled flag.
        final String _query = "DELETE FROM automation_streams WHERE accountId = ?";
        return _query;
      }
    };
  }

  // Inserts or replaces one stream and resumes the caller with the row id reported by the insert.
  // For a new entity with id 0, this is the key the database assigned.
  @Override
  public Object insertStream(final AutomationStream stream,
      final Continuation<? super Long> $completion) {
    // The true flag runs the Callable on Room's transaction executor, which keeps this write in
    // line with other transactional work on the same database.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally. If it throws,
        // the finally block ends the transaction without that mark and the insert is rolled back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfAutomationStream.insertAndReturnId(stream);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row matching the stream's id and resumes the caller with Unit once the transaction
  // has ended.
  @Override
  public Object deleteStream(final AutomationStream stream,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the DELETE for this one entity. Its affected-row count is dropped, so
          // callers cannot tell whether a row existed.
          __deletionAdapterOfAutomationStream.handle(stream);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Rewrites the stored row for the stream's id inside a transaction and resumes the caller with
  // Unit.
  @Override
  public Object updateStream(final AutomationStream stream,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If the update aborts on a constraint, the exception skips setTransactionSuccessful,
          // and endTransaction in the finally block rolls the change back.
          __updateAdapterOfAutomationStream.handle(stream);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes all streams of one account in a single transaction. An account with no streams deletes
  // zero rows and still completes normally.
  @Override
  public Object deleteAllForAccount(final long accountId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction begins, and the outer finally
        // releases it even when the transaction fails. The inner try/finally closes the
        // transaction first, so release always happens after the transaction has ended.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForAccount.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, accountId);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete reports how many rows were removed, but the count is not passed
            // on. Callers receive Unit either way.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returning the statement here lets the next call to deleteAllForAccount reuse the same
          // compiled DELETE.
          __preparedStmtOfDeleteAllForAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Reads every stream of an account, ordered by slot. An account with no rows yields an empty
  // list, not null.
  @Override
  public Object getStreams(final long accountId,
      final Continuation<? super List<AutomationStream>> $completion) {
    // Rows sharing a slotIndex have no tie-breaker in this ORDER BY, so their relative order is up
    // to the database.
    final String _sql = "SELECT * FROM automation_streams WHERE accountId = ? ORDER BY slotIndex ASC";
    // Acquires a pooled query object with room for one argument. The finally block in the Callable
    // releases it after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    // This signal is passed to CoroutinesRoom.execute so that cancelling the calling coroutine can
    // cancel the read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means no transaction. The read runs on Room's query executor instead of the
    // transaction executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AutomationStream>>() {
      @Override
      @NonNull
      public List<AutomationStream> call() throws Exception {
        // The two trailing arguments ask for no in-memory copy of the cursor and pass no
        // cancellation signal to the query call itself.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up by name once, before the row loop, so the loop does no
          // string lookups. getColumnIndexOrThrow throws if any of the 22 names is absent, so the
          // whole read fails rather than returning partly filled entities.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfSlotIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "slotIndex");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfTargetBoards = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBoards");
          final int _cursorIndexOfPostTitleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTemplate");
          final int _cursorIndexOfPostDescriptionTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDescriptionTemplate");
          final int _cursorIndexOfPostHashtags = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtags");
          final int _cursorIndexOfPostHashtagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtagCount");
          final int _cursorIndexOfPostDestinationUrlTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDestinationUrlTemplate");
          final int _cursorIndexOfImageSources = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSources");
          final int _cursorIndexOfPostDelayMinMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMinMin");
          final int _cursorIndexOfPostDelayMaxMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMaxMin");
          final int _cursorIndexOfMaxPostsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPostsPerDay");
          final int _cursorIndexOfDeleteUsedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteUsedImages");
          final int _cursorIndexOfScheduleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEnabled");
          final int _cursorIndexOfScheduleStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleStartHour");
          final int _cursorIndexOfScheduleEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEndHour");
          final int _cursorIndexOfScheduleDays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDays");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfDelegateApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "delegateApplied");
          // The list is presized to the cursor's row count. Every row adds exactly one entity, so
          // the final size equals that count.
          final List<AutomationStream> _result = new ArrayList<AutomationStream>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AutomationStream _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final int _tmpSlotIndex;
            _tmpSlotIndex = _cursor.getInt(_cursorIndexOfSlotIndex);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final boolean _tmpEnabled;
            final int _tmp;
            // A stored 1 reads back as true and 0 as false. Any other non-zero value would also
            // read as true.
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final List<String> _tmpTargetBoards;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfTargetBoards);
            // The stored text is decoded by the same Converters instance that encoded it on write.
            _tmpTargetBoards = __converters.toStringList(_tmp_1);
            final String _tmpPostTitleTemplate;
            _tmpPostTitleTemplate = _cursor.getString(_cursorIndexOfPostTitleTemplate);
            final String _tmpPostDescriptionTemplate;
            _tmpPostDescriptionTemplate = _cursor.getString(_cursorIndexOfPostDescriptionTemplate);
            final List<String> _tmpPostHashtags;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPostHashtags);
            _tmpPostHashtags = __converters.toStringList(_tmp_2);
            final int _tmpPostHashtagCount;
            _tmpPostHashtagCount = _cursor.getInt(_cursorIndexOfPostHashtagCount);
            final String _tmpPostDestinationUrlTemplate;
            _tmpPostDestinationUrlTemplate = _cursor.getString(_cursorIndexOfPostDestinationUrlTemplate);
            final List<ImageSource> _tmpImageSources;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImageSources);
            _tmpImageSources = __converters.toImageSourceList(_tmp_3);
            final int _tmpPostDelayMinMin;
            _tmpPostDelayMinMin = _cursor.getInt(_cursorIndexOfPostDelayMinMin);
            final int _tmpPostDelayMaxMin;
            _tmpPostDelayMaxMin = _cursor.getInt(_cursorIndexOfPostDelayMaxMin);
            final int _tmpMaxPostsPerDay;
            _tmpMaxPostsPerDay = _cursor.getInt(_cursorIndexOfMaxPostsPerDay);
            final boolean _tmpDeleteUsedImages;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDeleteUsedImages);
            _tmpDeleteUsedImages = _tmp_4 != 0;
            final boolean _tmpScheduleEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfScheduleEnabled);
            _tmpScheduleEnabled = _tmp_5 != 0;
            final int _tmpScheduleStartHour;
            _tmpScheduleStartHour = _cursor.getInt(_cursorIndexOfScheduleStartHour);
            final int _tmpScheduleEndHour;
            _tmpScheduleEndHour = _cursor.getInt(_cursorIndexOfScheduleEndHour);
            final List<Integer> _tmpScheduleDays;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfScheduleDays);
            _tmpScheduleDays = __converters.toIntList(_tmp_6);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final boolean _tmpDelegateApplied;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfDelegateApplied);
            _tmpDelegateApplied = _tmp_7 != 0;
            // Arguments are matched to the AutomationStream constructor by position, not by name.
            // They must follow its parameter order, which here matches the table's column order.
            _item = new AutomationStream(_tmpId,_tmpAccountId,_tmpSlotIndex,_tmpName,_tmpEnabled,_tmpTargetBoards,_tmpPostTitleTemplate,_tmpPostDescriptionTemplate,_tmpPostHashtags,_tmpPostHashtagCount,_tmpPostDestinationUrlTemplate,_tmpImageSources,_tmpPostDelayMinMin,_tmpPostDelayMaxMin,_tmpMaxPostsPerDay,_tmpDeleteUsedImages,_tmpScheduleEnabled,_tmpScheduleStartHour,_tmpScheduleEndHour,_tmpScheduleDays,_tmpCreatedAt,_tmpDelegateApplied);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query both run in finally, so they happen even if
          // a converter throws partway through the rows.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads only the enabled streams of an account, in slot order, returning an empty list when none
  // match.
  @Override
  public Object getEnabledStreams(final long accountId,
      final Continuation<? super List<AutomationStream>> $completion) {
    // Only rows storing exactly 1 in enabled match. The writers in this class only ever store 1 or
    // 0, so every stream saved as enabled is included.
    final String _sql = "SELECT * FROM automation_streams WHERE accountId = ? AND enabled = 1 ORDER BY slotIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // As in getStreams, the read runs outside a transaction with a cancellation signal tied to the
    // calling coroutine.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AutomationStream>>() {
      @Override
      @NonNull
      public List<AutomationStream> call() throws Exception {
        // Rows reaching this cursor have already been filtered by the enabled test in SQL, so no
        // filtering happens in the loop below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column lookup is the same as in getStreams. Both readers must change together if the
          // columns change.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfSlotIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "slotIndex");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfTargetBoards = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBoards");
          final int _cursorIndexOfPostTitleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTemplate");
          final int _cursorIndexOfPostDescriptionTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDescriptionTemplate");
          final int _cursorIndexOfPostHashtags = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtags");
          final int _cursorIndexOfPostHashtagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtagCount");
          final int _cursorIndexOfPostDestinationUrlTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDestinationUrlTemplate");
          final int _cursorIndexOfImageSources = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSources");
          final int _cursorIndexOfPostDelayMinMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMinMin");
          final int _cursorIndexOfPostDelayMaxMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMaxMin");
          final int _cursorIndexOfMaxPostsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPostsPerDay");
          final int _cursorIndexOfDeleteUsedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteUsedImages");
          final int _cursorIndexOfScheduleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEnabled");
          final int _cursorIndexOfScheduleStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleStartHour");
          final int _cursorIndexOfScheduleEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEndHour");
          final int _cursorIndexOfScheduleDays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDays");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfDelegateApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "delegateApplied");
          // The list is presized from the filtered row count, so disabled streams never take up
          // room in it.
          final List<AutomationStream> _result = new ArrayList<AutomationStream>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AutomationStream _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final int _tmpSlotIndex;
            _tmpSlotIndex = _cursor.getInt(_cursorIndexOfSlotIndex);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final boolean _tmpEnabled;
            final int _tmp;
            // enabled is still decoded per row even though the query admits only 1, so every
            // entity here carries true.
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final List<String> _tmpTargetBoards;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfTargetBoards);
            _tmpTargetBoards = __converters.toStringList(_tmp_1);
            final String _tmpPostTitleTemplate;
            _tmpPostTitleTemplate = _cursor.getString(_cursorIndexOfPostTitleTemplate);
            final String _tmpPostDescriptionTemplate;
            _tmpPostDescriptionTemplate = _cursor.getString(_cursorIndexOfPostDescriptionTemplate);
            final List<String> _tmpPostHashtags;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPostHashtags);
            _tmpPostHashtags = __converters.toStringList(_tmp_2);
            final int _tmpPostHashtagCount;
            _tmpPostHashtagCount = _cursor.getInt(_cursorIndexOfPostHashtagCount);
            final String _tmpPostDestinationUrlTemplate;
            _tmpPostDestinationUrlTemplate = _cursor.getString(_cursorIndexOfPostDestinationUrlTemplate);
            final List<ImageSource> _tmpImageSources;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImageSources);
            _tmpImageSources = __converters.toImageSourceList(_tmp_3);
            final int _tmpPostDelayMinMin;
            _tmpPostDelayMinMin = _cursor.getInt(_cursorIndexOfPostDelayMinMin);
            final int _tmpPostDelayMaxMin;
            _tmpPostDelayMaxMin = _cursor.getInt(_cursorIndexOfPostDelayMaxMin);
            final int _tmpMaxPostsPerDay;
            _tmpMaxPostsPerDay = _cursor.getInt(_cursorIndexOfMaxPostsPerDay);
            final boolean _tmpDeleteUsedImages;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDeleteUsedImages);
            _tmpDeleteUsedImages = _tmp_4 != 0;
            final boolean _tmpScheduleEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfScheduleEnabled);
            _tmpScheduleEnabled = _tmp_5 != 0;
            final int _tmpScheduleStartHour;
            _tmpScheduleStartHour = _cursor.getInt(_cursorIndexOfScheduleStartHour);
            final int _tmpScheduleEndHour;
            _tmpScheduleEndHour = _cursor.getInt(_cursorIndexOfScheduleEndHour);
            final List<Integer> _tmpScheduleDays;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfScheduleDays);
            _tmpScheduleDays = __converters.toIntList(_tmp_6);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final boolean _tmpDelegateApplied;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfDelegateApplied);
            _tmpDelegateApplied = _tmp_7 != 0;
            // The constructor call has the same argument order as in getStreams, because both
            // build the entity from the same 22 columns.
            _item = new AutomationStream(_tmpId,_tmpAccountId,_tmpSlotIndex,_tmpName,_tmpEnabled,_tmpTargetBoards,_tmpPostTitleTemplate,_tmpPostDescriptionTemplate,_tmpPostHashtags,_tmpPostHashtagCount,_tmpPostDestinationUrlTemplate,_tmpImageSources,_tmpPostDelayMinMin,_tmpPostDelayMaxMin,_tmpMaxPostsPerDay,_tmpDeleteUsedImages,_tmpScheduleEnabled,_tmpScheduleStartHour,_tmpScheduleEndHour,_tmpScheduleDays,_tmpCreatedAt,_tmpDelegateApplied);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cursor and pooled query are released in finally, as in the other readers.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one stream by key and resumes the caller with it, or with null when no row has that
  // id.
  @Override
  public Object getStreamById(final long id,
      final Continuation<? super AutomationStream> $completion) {
    // The lookup goes through the primary key, so at most one row can match.
    final String _sql = "SELECT * FROM automation_streams WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The Callable is marked Nullable because a missing row yields null rather than an exception.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AutomationStream>() {
      @Override
      @Nullable
      public AutomationStream call() throws Exception {
        // The query runs outside a transaction, and the cursor is not copied into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfSlotIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "slotIndex");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfTargetBoards = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBoards");
          final int _cursorIndexOfPostTitleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTemplate");
          final int _cursorIndexOfPostDescriptionTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDescriptionTemplate");
          final int _cursorIndexOfPostHashtags = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtags");
          final int _cursorIndexOfPostHashtagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtagCount");
          final int _cursorIndexOfPostDestinationUrlTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDestinationUrlTemplate");
          final int _cursorIndexOfImageSources = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSources");
          final int _cursorIndexOfPostDelayMinMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMinMin");
          final int _cursorIndexOfPostDelayMaxMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMaxMin");
          final int _cursorIndexOfMaxPostsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPostsPerDay");
          final int _cursorIndexOfDeleteUsedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteUsedImages");
          final int _cursorIndexOfScheduleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEnabled");
          final int _cursorIndexOfScheduleStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleStartHour");
          final int _cursorIndexOfScheduleEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEndHour");
          final int _cursorIndexOfScheduleDays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDays");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfDelegateApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "delegateApplied");
          final AutomationStream _result;
          // moveToFirst reports false on an empty cursor, which sends control to the null branch.
          // Otherwise only the single matching row is read.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final int _tmpSlotIndex;
            _tmpSlotIndex = _cursor.getInt(_cursorIndexOfSlotIndex);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final List<String> _tmpTargetBoards;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfTargetBoards);
            _tmpTargetBoards = __converters.toStringList(_tmp_1);
            final String _tmpPostTitleTemplate;
            _tmpPostTitleTemplate = _cursor.getString(_cursorIndexOfPostTitleTemplate);
            final String _tmpPostDescriptionTemplate;
            _tmpPostDescriptionTemplate = _cursor.getString(_cursorIndexOfPostDescriptionTemplate);
            final List<String> _tmpPostHashtags;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPostHashtags);
            _tmpPostHashtags = __converters.toStringList(_tmp_2);
            final int _tmpPostHashtagCount;
            _tmpPostHashtagCount = _cursor.getInt(_cursorIndexOfPostHashtagCount);
            final String _tmpPostDestinationUrlTemplate;
            _tmpPostDestinationUrlTemplate = _cursor.getString(_cursorIndexOfPostDestinationUrlTemplate);
            final List<ImageSource> _tmpImageSources;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImageSources);
            _tmpImageSources = __converters.toImageSourceList(_tmp_3);
            final int _tmpPostDelayMinMin;
            _tmpPostDelayMinMin = _cursor.getInt(_cursorIndexOfPostDelayMinMin);
            final int _tmpPostDelayMaxMin;
            _tmpPostDelayMaxMin = _cursor.getInt(_cursorIndexOfPostDelayMaxMin);
            final int _tmpMaxPostsPerDay;
            _tmpMaxPostsPerDay = _cursor.getInt(_cursorIndexOfMaxPostsPerDay);
            final boolean _tmpDeleteUsedImages;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDeleteUsedImages);
            _tmpDeleteUsedImages = _tmp_4 != 0;
            final boolean _tmpScheduleEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfScheduleEnabled);
            _tmpScheduleEnabled = _tmp_5 != 0;
            final int _tmpScheduleStartHour;
            _tmpScheduleStartHour = _cursor.getInt(_cursorIndexOfScheduleStartHour);
            final int _tmpScheduleEndHour;
            _tmpScheduleEndHour = _cursor.getInt(_cursorIndexOfScheduleEndHour);
            final List<Integer> _tmpScheduleDays;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfScheduleDays);
            _tmpScheduleDays = __converters.toIntList(_tmp_6);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final boolean _tmpDelegateApplied;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfDelegateApplied);
            _tmpDelegateApplied = _tmp_7 != 0;
            // This builds one entity from the first row, using the same column order as the list
            // readers.
            _result = new AutomationStream(_tmpId,_tmpAccountId,_tmpSlotIndex,_tmpName,_tmpEnabled,_tmpTargetBoards,_tmpPostTitleTemplate,_tmpPostDescriptionTemplate,_tmpPostHashtags,_tmpPostHashtagCount,_tmpPostDestinationUrlTemplate,_tmpImageSources,_tmpPostDelayMinMin,_tmpPostDelayMaxMin,_tmpMaxPostsPerDay,_tmpDeleteUsedImages,_tmpScheduleEnabled,_tmpScheduleStartHour,_tmpScheduleEndHour,_tmpScheduleDays,_tmpCreatedAt,_tmpDelegateApplied);
          } else {
            // A missing id produces null. Callers must handle that case before using the result.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor and query are released on both the found and not-found paths.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds the stream occupying one slot of one account, or null when the slot is empty.
  @Override
  public Object getStreamBySlot(final long accountId, final int slot,
      final Continuation<? super AutomationStream> $completion) {
    // No ORDER BY is given. If several rows share the same account and slot, the row returned is
    // whichever the database yields first.
    final String _sql = "SELECT * FROM automation_streams WHERE accountId = ? AND slotIndex = ?";
    // Acquires a pooled query with room for two arguments, matching the two placeholders in the
    // SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    // The second placeholder receives the slot number. The int is widened to long for bindLong
    // without any change in value.
    _argIndex = 2;
    _statement.bindLong(_argIndex, slot);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The read runs with no transaction and a cancellation signal, like every other reader here.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AutomationStream>() {
      @Override
      @Nullable
      public AutomationStream call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The column lookup repeats the other readers and must list the same 22 names.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfSlotIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "slotIndex");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfTargetBoards = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBoards");
          final int _cursorIndexOfPostTitleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTemplate");
          final int _cursorIndexOfPostDescriptionTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDescriptionTemplate");
          final int _cursorIndexOfPostHashtags = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtags");
          final int _cursorIndexOfPostHashtagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "postHashtagCount");
          final int _cursorIndexOfPostDestinationUrlTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "postDestinationUrlTemplate");
          final int _cursorIndexOfImageSources = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSources");
          final int _cursorIndexOfPostDelayMinMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMinMin");
          final int _cursorIndexOfPostDelayMaxMin = CursorUtil.getColumnIndexOrThrow(_cursor, "postDelayMaxMin");
          final int _cursorIndexOfMaxPostsPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPostsPerDay");
          final int _cursorIndexOfDeleteUsedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteUsedImages");
          final int _cursorIndexOfScheduleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEnabled");
          final int _cursorIndexOfScheduleStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleStartHour");
          final int _cursorIndexOfScheduleEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleEndHour");
          final int _cursorIndexOfScheduleDays = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDays");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfDelegateApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "delegateApplied");
          final AutomationStream _result;
          // Only the first row is decoded, so any further rows with the same account and slot are
          // ignored.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final int _tmpSlotIndex;
            _tmpSlotIndex = _cursor.getInt(_cursorIndexOfSlotIndex);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final List<String> _tmpTargetBoards;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfTargetBoards);
            _tmpTargetBoards = __converters.toStringList(_tmp_1);
            final String _tmpPostTitleTemplate;
            _tmpPostTitleTemplate = _cursor.getString(_cursorIndexOfPostTitleTemplate);
            final String _tmpPostDescriptionTemplate;
            _tmpPostDescriptionTemplate = _cursor.getString(_cursorIndexOfPostDescriptionTemplate);
            final List<String> _tmpPostHashtags;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPostHashtags);
            _tmpPostHashtags = __converters.toStringList(_tmp_2);
            final int _tmpPostHashtagCount;
            _tmpPostHashtagCount = _cursor.getInt(_cursorIndexOfPostHashtagCount);
            final String _tmpPostDestinationUrlTemplate;
            _tmpPostDestinationUrlTemplate = _cursor.getString(_cursorIndexOfPostDestinationUrlTemplate);
            final List<ImageSource> _tmpImageSources;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImageSources);
            _tmpImageSources = __converters.toImageSourceList(_tmp_3);
            final int _tmpPostDelayMinMin;
            _tmpPostDelayMinMin = _cursor.getInt(_cursorIndexOfPostDelayMinMin);
            final int _tmpPostDelayMaxMin;
            _tmpPostDelayMaxMin = _cursor.getInt(_cursorIndexOfPostDelayMaxMin);
            final int _tmpMaxPostsPerDay;
            _tmpMaxPostsPerDay = _cursor.getInt(_cursorIndexOfMaxPostsPerDay);
            final boolean _tmpDeleteUsedImages;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDeleteUsedImages);
            _tmpDeleteUsedImages = _tmp_4 != 0;
            final boolean _tmpScheduleEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfScheduleEnabled);
            _tmpScheduleEnabled = _tmp_5 != 0;
            final int _tmpScheduleStartHour;
            _tmpScheduleStartHour = _cursor.getInt(_cursorIndexOfScheduleStartHour);
            final int _tmpScheduleEndHour;
            _tmpScheduleEndHour = _cursor.getInt(_cursorIndexOfScheduleEndHour);
            final List<Integer> _tmpScheduleDays;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfScheduleDays);
            _tmpScheduleDays = __converters.toIntList(_tmp_6);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final boolean _tmpDelegateApplied;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfDelegateApplied);
            _tmpDelegateApplied = _tmp_7 != 0;
            // The entity is built exactly as in getStreamById, from the columns of the first
            // matching row.
            _result = new AutomationStream(_tmpId,_tmpAccountId,_tmpSlotIndex,_tmpName,_tmpEnabled,_tmpTargetBoards,_tmpPostTitleTemplate,_tmpPostDescriptionTemplate,_tmpPostHashtags,_tmpPostHashtagCount,_tmpPostDestinationUrlTemplate,_tmpImageSources,_tmpPostDelayMinMin,_tmpPostDelayMaxMin,_tmpMaxPostsPerDay,_tmpDeleteUsedImages,_tmpScheduleEnabled,_tmpScheduleStartHour,_tmpScheduleEndHour,_tmpScheduleDays,_tmpCreatedAt,_tmpDelegateApplied);
          } else {
            // An empty slot resumes the caller with null.
            _result = null;
          }
          return _result;
        } finally {
          // Resources are freed in finally whether a row was found or not.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list, meaning the database builder does not need to be given any converter
  // instance for this DAO. The Converters object this class uses is created directly in its own
  // field.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
