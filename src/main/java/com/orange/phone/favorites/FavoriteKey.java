/*
 * Pairs a lookup key with a sphere id to name a favorite to hide; joinFavorites reads only the
 * lookup key.
 */
package com.orange.phone.favorites;

/**
 * Describes what favorites should be removed / hidden
 */
public class FavoriteKey {
    private final String lookUpKey;
    private final String sphereId;

    public FavoriteKey(String lookUpKey, String sphereId) {
        this.lookUpKey = lookUpKey;
        this.sphereId = sphereId;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FavoriteKey)) return false;

        FavoriteKey that = (FavoriteKey) o;
        // Because of operator precedence, the sphere id counts only when this lookup key is null;
        // then both lookup keys must be null and the sphere ids equal. Otherwise the lookup keys
        // alone decide.
        return lookUpKey != null ? lookUpKey.equals(that.lookUpKey) : that.lookUpKey == null && sphereId.equals(that.sphereId);
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 combination, with a null field counting as 0.
        int result = lookUpKey != null ? lookUpKey.hashCode() : 0;
        result = 31 * result + (sphereId != null ? sphereId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NotFavorite{" +
                "lookUpKey='" + lookUpKey + '\'' +
                ", sphereId=" + sphereId +
                '}';
    }
}
