/*
 * Sets up Room's local billing database with five tables and hands out one lazily created DAO from
 * each getter. Room calls createOpenHelper to build the SQLite helper, and that helper's delegate
 * creates or drops the tables and checks the schema after a migration. On open, the delegate
 * stores the database and starts invalidation tracking before running user callbacks.
 * createInvalidationTracker registers the same five table names so observers hear of writes to
 * them, and each DAO getter passes this instance to its DAO, using it as the lock.
 */
package com.elratra.app.pocketthesaurus.billing.billingrepo.localdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.ProductDao;
import dao.PurchaseDao;
import dao.SubscriptionDao;
import dao.ProductDao_Impl;
import dao.SubscriptionDao_Impl;
import dao.PurchaseDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LocalBillingDb_Impl extends LocalBillingDb {
  /**
   * Each DAO field starts null and is filled once by its getter; volatile lets a thread that sees
   * a non-null value outside the lock also see the fully built DAO.
   */
  private volatile ProductDao purchaseDao;

  private volatile SubscriptionDao goldStatusDao;

  private volatile PurchaseDao premiumCarDao;

  /**
   * Both maps are empty because the schema declares no FTS shadow tables and no views; only the
   * listed table names are observed, so a table added to createAllTables but not listed here would
   * not notify observers when written.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "AugmentedSkuDetails","purchase_table","gas_tank","gold_status","premium_car");
  }

  /**
   * Wraps the schema in a RoomOpenHelper at schema version 1 and builds the helper through the
   * configured factory under the configured database name. The first string after the delegate is
   * the same identity hash that createAllTables writes into room_master_table, which Room checks
   * when an existing file is opened.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // sku is the primary key and the only text column declared NOT NULL, so each sku has at
        // most one row; the other text columns accept NULL, while canPurchase must always hold an
        // integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
        // AUTOINCREMENT makes SQLite give purchase_table rows ever-increasing ids and never reuse
        // the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_table` (`data` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // gas_tank, gold_status and premium_car share one shape: a NOT NULL integer value keyed by
        // an integer id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gas_tank` (`level` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gold_status` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `premium_car` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table is neither tracked nor dropped; INSERT OR REPLACE keeps a single row
        // with this identity hash even when createAllTables runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'db377e5a6a95f39c83a951e10ec21c5d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left in place here; its row is replaced when createAllTables
        // rebuilds the tables.
        _db.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `purchase_table`");
        _db.execSQL("DROP TABLE IF EXISTS `gas_tank`");
        _db.execSQL("DROP TABLE IF EXISTS `gold_status`");
        _db.execSQL("DROP TABLE IF EXISTS `premium_car`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks can be null, so it is checked before looping; callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and invalidation tracking started before user onOpen callbacks, so a
        // query a callback issues runs against this database and its writes are tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Runs after each migration to remove FTS sync triggers; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // After a migration, each table's expected shape is built and compared with what
      // TableInfo.read finds in the file, and the first mismatch throws IllegalStateException
      // showing both. A migration that leaves any column's type, nullability or key position
      // different therefore stops the open. In TableInfo.Column the boolean means NOT NULL and the
      // last number is the primary-key position: 1 for sku or id, 0 for every other column.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAugmentedSkuDetails = new HashMap<String, TableInfo.Column>(7);
        _columnsAugmentedSkuDetails.put("canPurchase", new TableInfo.Column("canPurchase", "INTEGER", true, 0));
        _columnsAugmentedSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1));
        _columnsAugmentedSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("originalJson", new TableInfo.Column("originalJson", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAugmentedSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAugmentedSkuDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAugmentedSkuDetails = new TableInfo("AugmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
        final TableInfo _existingAugmentedSkuDetails = TableInfo.read(_db, "AugmentedSkuDetails");
        // For example, if a migration left price declared NOT NULL, the found column's notNull
        // would be true against the expected false, and this check would throw.
        if (! _infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
          throw new IllegalStateException("Migration didn't properly handle AugmentedSkuDetails(com.elratra.app.pocketthesaurus.billing.billingrepo.localdb.AugmentedSkuDetails).\n"
                  + " Expected:\n" + _infoAugmentedSkuDetails + "\n"
                  + " Found:\n" + _existingAugmentedSkuDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsPurchaseTable = new HashMap<String, TableInfo.Column>(2);
        _columnsPurchaseTable.put("data", new TableInfo.Column("data", "TEXT", true, 0));
        _columnsPurchaseTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchaseTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchaseTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchaseTable = new TableInfo("purchase_table", _columnsPurchaseTable, _foreignKeysPurchaseTable, _indicesPurchaseTable);
        final TableInfo _existingPurchaseTable = TableInfo.read(_db, "purchase_table");
        if (! _infoPurchaseTable.equals(_existingPurchaseTable)) {
          throw new IllegalStateException("Migration didn't properly handle purchase_table(com.elratra.app.pocketthesaurus.billing.billingrepo.localdb.CachedPurchase).\n"
                  + " Expected:\n" + _infoPurchaseTable + "\n"
                  + " Found:\n" + _existingPurchaseTable);
        }
        final HashMap<String, TableInfo.Column> _columnsGasTank = new HashMap<String, TableInfo.Column>(2);
        _columnsGasTank.put("level", new TableInfo.Column("level", "INTEGER", true, 0));
        _columnsGasTank.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGasTank = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGasTank = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGasTank = new TableInfo("gas_tank", _columnsGasTank, _foreignKeysGasTank, _indicesGasTank);
        final TableInfo _existingGasTank = TableInfo.read(_db, "gas_tank");
        if (! _infoGasTank.equals(_existingGasTank)) {
          throw new IllegalStateException("Migration didn't properly handle gas_tank(com.elratra.app.pocketthesaurus.billing.billingrepo.localdb.GasTank).\n"
                  + " Expected:\n" + _infoGasTank + "\n"
                  + " Found:\n" + _existingGasTank);
        }
        final HashMap<String, TableInfo.Column> _columnsGoldStatus = new HashMap<String, TableInfo.Column>(2);
        _columnsGoldStatus.put("entitled", new TableInfo.Column("entitled", "INTEGER", true, 0));
        _columnsGoldStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGoldStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGoldStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGoldStatus = new TableInfo("gold_status", _columnsGoldStatus, _foreignKeysGoldStatus, _indicesGoldStatus);
        final TableInfo _existingGoldStatus = TableInfo.read(_db, "gold_status");
        if (! _infoGoldStatus.equals(_existingGoldStatus)) {
          throw new IllegalStateException("Migration didn't properly handle gold_status(com.elratra.app.pocketthesaurus.billing.billingrepo.localdb.GoldStatus).\n"
                  + " Expected:\n" + _infoGoldStatus + "\n"
                  + " Found:\n" + _existingGoldStatus);
        }
        final HashMap<String, TableInfo.Column> _columnsPremiumCar = new HashMap<String, TableInfo.Column>(2);
        _columnsPremiumCar.put("entitled", new TableInfo.Column("entitled", "INTEGER", true, 0));
        _columnsPremiumCar.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPremiumCar = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPremiumCar = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPremiumCar = new TableInfo("premium_car", _columnsPremiumCar, _foreignKeysPremiumCar, _indicesPremiumCar);
        final TableInfo _existingPremiumCar = TableInfo.read(_db, "premium_car");
        if (! _infoPremiumCar.equals(_existingPremiumCar)) {
          throw new IllegalStateException("Migration didn't properly handle premium_car(com.elratra.app.pocketthesaurus.billing.billingrepo.localdb.PremiumCar).\n"
                  + " Expected:\n" + _infoPremiumCar + "\n"
                  + " Found:\n" + _existingPremiumCar);
        }
      }
    }, "db377e5a6a95f39c83a951e10ec21c5d", "e03bd032cf18e3ccae2b379ecd61f2bb");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper is returned unopened; the callback above runs only when a database is first
    // obtained through it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Double-checked locking: the unsynchronized read skips the lock once the DAO exists, and the
   * second check inside synchronized(this) keeps two racing threads from each building a
   * ProductDao_Impl.
   */
  @Override
  public ProductDao getPurchaseDao() {
    if (purchaseDao != null) {
      return purchaseDao;
    } else {
      synchronized(this) {
        if(purchaseDao == null) {
          purchaseDao = new ProductDao_Impl(this);
        }
        return purchaseDao;
      }
    }
  }

  /**
   * Same double-checked creation as getPurchaseDao, under the same lock, producing a
   * SubscriptionDao_Impl bound to this database.
   */
  @Override
  public SubscriptionDao getGoldStatusDao() {
    if (goldStatusDao != null) {
      return goldStatusDao;
    } else {
      synchronized(this) {
        if(goldStatusDao == null) {
          goldStatusDao = new SubscriptionDao_Impl(this);
        }
        return goldStatusDao;
      }
    }
  }

  /**
   * Same double-checked creation again, producing a PurchaseDao_Impl bound to this database.
   */
  @Override
  public PurchaseDao getPremiumCarDao() {
    if (premiumCarDao != null) {
      return premiumCarDao;
    } else {
      synchronized(this) {
        if(premiumCarDao == null) {
          premiumCarDao = new PurchaseDao_Impl(this);
        }
        return premiumCarDao;
      }
    }
  }
}
