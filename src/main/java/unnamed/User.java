/*
 * Value type wrapping one user identifier, with equality and hashing based on that identifier
 * alone. The identifier must be non-null, because both methods dereference it.
 */
package unnamed;

public final class User extends UserBase {
    public final String identifier;

    public User(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof UserBase) {
            return this.identifier.equals(((User) ((UserBase) obj)).identifier);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The identifier hash XORed with 1000003, the same first step Session's hashing uses.
        return this.identifier.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("User{identifier=");
        return StringConcat.withString(sb, this.identifier, "}");
    }
}
