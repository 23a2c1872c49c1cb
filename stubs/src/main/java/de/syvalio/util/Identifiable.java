// Stand-in for the maker's utility library (not served by any registry): objects with a numeric id.
package de.syvalio.util;

/** Something with a stable numeric id, mostly enum constants persisted by id. */
public interface Identifiable {
    int id();

    /** The constant of {@code type} with the given id, else {@code orElse}. */
    static <T extends Enum<T> & Identifiable> T of(Class<T> type, int id, T orElse) {
        for (T t : type.getEnumConstants()) {
            if (t.id() == id) {
                return t;
            }
        }
        return orElse;
    }
}
