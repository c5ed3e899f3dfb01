/*
 * Wraps one Realm instance behind a lazily created singleton. When no Realm is open yet, each data
 * method first calls initialize with Application.instance, then runs its own write transaction or
 * query. setDataList and setData replace all stored objects of a class, add appends one object,
 * and getList and getData read objects back. startUpdate and endUpdate let callers wrap their own
 * changes in one transaction.
 */
package com.midetro.applist.manager;

import android.content.Context;

import com.midetro.applist.Application;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.List;

public class DBManager
{
    private static DBManager instance = null;
    private Context m_Context;

    private Realm realm;

    public static DBManager getInstance()
    {
        if (instance == null)
        {
            instance = new DBManager();
            // On first creation m_Context is still null, so this call does nothing. The Realm
            // stays unopened until initialize gets a real context.
            initialize(getInstance().m_Context);
        }
        return instance;
    }

    public static void initialize(Context context)
    {
        if (context != null)
        {
            getInstance().m_Context = context;

            Realm.init(context);
            // Realm.init must run before getDefaultInstance opens the default configuration.
            // Calling initialize again replaces the held Realm.
            getInstance().realm = Realm.getDefaultInstance();
        }
    }

    public void add(RealmObject obj)
    {
        if (null == realm)
        {
            initialize(Application.instance);
        }

        realm.beginTransaction();
        // copyToRealm stores a managed copy; obj itself stays unmanaged.
        realm.copyToRealm(obj);
        realm.commitTransaction();
    }

    public RealmResults<?> getList(Class _class)
    {
        if (null == realm)
        {
            initialize(Application.instance);
        }

        RealmQuery query;
        query = realm.where(_class);
        return query.findAll();
    }

    public void setDataList(List<?> _DataList, Class _class)
    {
        if (null == realm)
        {
            initialize(Application.instance);
        }

        realm.beginTransaction();
        // Deleting and reinserting happen in separate transactions, one per item, so a failure
        // partway leaves the table cleared or only partly filled. An empty list simply empties the
        // table.
        realm.delete(_class);
        realm.commitTransaction();

        int sSize = _DataList.size();
        for(int ii = 0; ii < sSize; ++ii)
        {
            Object obj = _DataList.get(ii);

            realm.beginTransaction();
            realm.copyToRealm((RealmObject) obj);
            realm.commitTransaction();
        }
    }

    public void setData(RealmObject _Data, Class _class)
    {
        if (null == realm)
        {
            initialize(Application.instance);
        }

        realm.beginTransaction();
        realm.delete(_class);
        realm.commitTransaction();

        realm.beginTransaction();
        realm.copyToRealm(_Data);
        realm.commitTransaction();
    }

    public Object getData(Class _class)
    {
        if (null == realm)
        {
            initialize(Application.instance);
        }

        // When nothing is stored, a fresh unmanaged instance is made by reflection. This needs an
        // accessible no-argument constructor; if creation fails, the method returns null.
        Object obj = realm.where(_class).findFirst();
        if (obj == null)
        {
            try
            {
                obj = _class.newInstance();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        return obj;
    }

    public void startUpdate()
    {
        if (null == realm)
        {
            initialize(Application.instance);
        }
        // startUpdate and endUpdate must be called in pairs on the same thread, because the Realm
        // transaction stays open until it is committed.
        realm.beginTransaction();
    }

    public void endUpdate()
    {
        if (null == realm)
        {
            initialize(Application.instance);
        }
        realm.commitTransaction();
    }

    private void migration()
    {
        RealmMigration migration = new RealmMigration()
        {
            @Override
            public void migrate(DynamicRealm realm, long oldVersion, long newVersion)
            {
                // During a migration, a DynamicRealm is exposed. A DynamicRealm is an untyped variant of a normal Realm, but
                // with the same object creation and query capabilities.
                // A DynamicRealm uses Strings instead of Class references because the Classes might not even exist or have been
                // renamed.

                // Access the Realm schema in order to create, modify or delete classes and their fields.
                RealmSchema schema = realm.getSchema();

                // Each step raises oldVersion, so upgrades fall through in order: starting from
                // version 0, the first block runs and then the second.
                if (oldVersion == 0)
                {
                    schema.create("Person")
                            .addField("name", String.class)
                            .addField("age", int.class);
                    oldVersion++;
                }

                if (oldVersion == 1)
                {
                    schema.get("Person")
                            .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                            .addRealmObjectField("favoriteDog", schema.get("Dog"))
                            .addRealmListField("dogs", schema.get("Dog"));
                    oldVersion++;
                }

            }
        };

    }
}
