package com.jalsalix.plusgps.dataprovider;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.run.Run;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Manages the running shoes.
 */
public class ShoeProvider {
    /**
     * Shared instance from getInstance. The constructor is public, though, so other instances can
     * also be created.
     */
    private static volatile ShoeProvider sInstance;
    private static final Object sLock = new Object();

    private final DatabaseHelper databaseHelper;

    //==================================================//
    // Constructors
    //==================================================//

    public static ShoeProvider getInstance(final Context context) {
        if (sInstance != null) {
            return sInstance;
        } else {
            synchronized (sLock) {
                if (sInstance != null) {
                    return sInstance;
                } else {
                    // The application context is used so that no shorter-lived context is kept by
                    // the singleton.
                    sInstance = new ShoeProvider(context.getApplicationContext());
                    return sInstance;
                }
            }
        }
    }

    public ShoeProvider(final Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    //==================================================//
    // Load data from storage
    //==================================================//

    /**
     * Get all shoes from database.
     *
     * @return The shoe list.
     */
    public List<Shoe> getShoes() {
        // Returns null, not an empty list, when the query fails.
        List<Shoe> shoes = null;
        try {
            shoes = databaseHelper.getShoeDao().queryForAll();
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return shoes;
    }

    /**
     * Load a shoe by searching by name.
     *
     * @param name The shoe's name.
     * @return The shoe with that name, or null if none is found.
     */
    public Shoe getShoe(final String name) {
        Shoe result = null;

        try {
            final QueryBuilder<Shoe, Integer> qb = databaseHelper.getShoeDao().queryBuilder();
            // SelectArg binds the name as a query parameter, so quotes in a shoe name do not alter
            // the SQL.
            final SelectArg selectArg = new SelectArg(name);
            qb.where().eq("name", selectArg);
            final List<Shoe> shoeList = qb.query();

            if (shoeList != null && shoeList.size() > 0) {
                result = shoeList.get(0);
                // Only this lookup calls populateForLoad. Shoes from getShoes or getLastUsedShoe
                // are returned without it.
                result.populateForLoad();
            } else {
                result = null;
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Load a shoe searching by name.
     *
     * @param shoe The shoe to use the name to search.
     * @return The stored shoe with the same name, or null if none is found.
     */
    public Shoe getShoe(final Shoe shoe) {
        // A null shoe gives null without querying.
        return shoe != null ? getShoe(shoe.getName()) : shoe;
    }

    //==================================================//
    // Insert/update in storage
    //==================================================//

    /**
     * Add the new shoes to the database, in case of a existing shoe with same
     * name then the shoe will be updated.
     *
     * @param shoes The shoe to add.
     */
    public void saveShoes(final List<Shoe> shoes) {
        if (shoes != null) {
            for (int i = 0; i < shoes.size(); i++) {
                final Shoe shoe = shoes.get(i);
                if (shoe != null) {
                    saveShoe(shoe);
                }
            }
        }
    }

    /**
     * Add a shoe to the database.
     *
     * @param shoe The shoe to add.
     */
    public void saveShoe(final Shoe shoe) {
        try {
            // Must run before createOrUpdate so the stored fields reflect the object's current
            // state.
            shoe.populateForStorage();

            final List<Shoe> shoes = databaseHelper.getShoeDao().queryForEq("name", new SelectArg(shoe.getName()));
            if (shoes != null && shoes.size() > 0 && shoes.get(0) != null) {
                // Name acts as the unique key. Taking the existing row's id makes createOrUpdate
                // update that row instead of inserting a duplicate with the same name.
                shoe.setId(shoes.get(0).getId());
            }
            databaseHelper.getShoeDao().createOrUpdate(shoe);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    //==================================================//
    // Shoe replacement
    //==================================================//

    /**
     * Get number of runs for shoe.
     *
     * @param shoe The shoe
     * @return The number of runs using the shoe
     */
    public int getNrRunsByShoe(final Shoe shoe) {
        // If the query fails, this empty list remains and the count is 0.
        List<Run> runs = new Vector<Run>();
        try {
            final QueryBuilder<Run, Integer> qb = databaseHelper.getRunDao().queryBuilder();
            // Runs marked deleted are not counted. shoe must be non-null.
            qb.where().eq("shoe_id", shoe.getId()).and().eq("deleted", false);
            runs = qb.query();
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return runs.size();
    }

    public Shoe getLastUsedShoe() {
        try {
            // order by descending shoe id
            final QueryBuilder<Shoe, Integer> qb = databaseHelper.getShoeDao().queryBuilder().orderBy("id", false);
            final Iterator<Shoe> shoeList = qb.query().iterator();
            if (shoeList.hasNext()) {
                return shoeList.next();
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //==================================================//
    // Distance update
    //==================================================//

    /**
     * Removes the distance of the given run from the shoe it was using.
     * Updates the shoe in storage. And returns the updated shoe.
     *
     * @param shoe     The shoe
     * @param distance The distance that must be removed from the shoe.
     * @return the updated shoe
     */
    public Shoe removeDistanceFromShoe(final Shoe shoe, final float distance) {
        // Mutates and saves the passed object directly, without loading the stored copy first. A
        // null shoe returns null.
        final Shoe updatedShoe = shoe;
        if (updatedShoe != null) {
            updatedShoe.removeDistance(distance);
            saveShoe(updatedShoe);
        }
        return updatedShoe;
    }

    /**
     * Adds the new distance to the shoe.
     * Updates the shoe in storage. And returns the updated shoe.
     *
     * @param shoe     The shoe
     * @param distance The distance that must be added to the shoe.
     * @return the updated shoe
     */
    public Shoe addDistanceToShoe(final Shoe shoe, final float distance) {
        Shoe updatedShoe = shoe;
        // When a stored shoe exists, the distance is added to its stored total and that stored
        // object is returned instead of the argument. Example: stored 100 plus 5 gives 105.
        // Otherwise the argument's distance is overwritten with this distance.
        final Shoe shoeFromStore = getShoe(updatedShoe);
        if (shoeFromStore != null) {
            updatedShoe = shoeFromStore;
            updatedShoe.addDistance(distance);
        } else {
            updatedShoe.setDistance(distance);
        }
        saveShoe(updatedShoe);
        return updatedShoe;
    }
}
