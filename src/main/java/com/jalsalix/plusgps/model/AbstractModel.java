package com.jalsalix.plusgps.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of the stored models: the generated row id and empty storage hooks. Two models are equal
 * when they are of the same class and have the same id.
 */
public abstract class AbstractModel implements Model, Serializable {

    private static final long serialVersionUID = 4466284125427315046L;

    @DatabaseField(generatedId = true)
    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void populateForStorage() {
    }

    @Override
    public void populateForLoad() {
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((AbstractModel) obj).id == id;
    }
}
