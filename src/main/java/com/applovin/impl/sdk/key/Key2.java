package com.applovin.impl.sdk.key;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class Key2<T> {
    /**
     * Used to make sure each defined key is unique.
     */
    private static final Set<String> registeredKeys = new HashSet<>();
    
    // region Keys

    public static final Key2<Long> TIME_TO_DISPLAY_MS = create( "ttdasi_ms" );
    public static final Key2<Long> AD_REFRESH_MS = create( "ar" );
    
    // endregion
    
    private String name;
    
    /**
     * Creates an encapsulated key, or reports a duplicate name and returns null.
     *
     * @param name Key name.
     * @param <T>  Key value type.
     *
     * @return Key.
     */
    private static <T> Key2<T> create(final String name) {
        // Relies on registeredKeys being declared above the key constants, since static fields
        // initialize in textual order and create would otherwise see a null set.
        if ( !registeredKeys.contains( name ) )
        {
            registeredKeys.add( name );
            return new Key2<>( name );
        }
        
        // A duplicate name yields a null constant, so only the first definition keeps that name.
        kotlinx.coroutines.flow.a_2.u( "Key has already been used: " + name );
        return null;
    }
    
    /**
     * Computes a new value from the existing one, which may be null.
     */
    public interface ValueUpdater<T> {
        T getUpdatedValue(@Nullable T existing);
    }
    
    private Key2(final String name) {
        this.name = name;
    }
    
    public boolean canEqual(final Object other) {
        return other instanceof Key2;
    }
    
    @Override
    public boolean equals(final Object o) {
        if ( o == this ) return true;
        if ( !( o instanceof Key2) ) return false;
        final Key2<?> other = (Key2<?>)o;
        // Both sides must accept each other through canEqual, which keeps equals symmetric if a
        // subclass overrides it.
        if ( !other.canEqual( this ) ) return false;
        
        // Keys compare by name alone; the value type T plays no part.
        final String thisName = this.getName();
        final String otherName = other.getName();
        //noinspection SimplifiableIfStatement
        if ( thisName == null ? otherName != null : !thisName.equals( otherName ) ) return false;
        return true;
    }
    
    public String getName() {
        return this.name;
    }
    
    @Override
    public int hashCode() {
        int result = 1;
        final String keyName = this.getName();
        // A null name hashes to 1 * 59 + 43 = 102.
        result = result * 59 + ( keyName == null ? 43 : keyName.hashCode() );
        return result;
    }
    
    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
