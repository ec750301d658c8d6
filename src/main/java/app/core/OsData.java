/*
 * Immutable value holding an OS release, OS code name and rooted flag. The constructor rejects
 * null strings, and equals, hashCode and toString derive only from the three fields. equals
 * accepts any OsDetails, not just this class, and compares through the accessor methods.
 */
package app.core;

final class OsData
        extends SessionData.OsDetails {
    private final String osRelease;
    private final String osCodeName;
    private final boolean isRooted;

    OsData(String osRelease, String osCodeName, boolean isRooted) {
        // The release is checked first, so when both strings are null the exception names
        // osRelease.
        if (osRelease == null) {
            throw new NullPointerException("Null osRelease");
        }
        this.osRelease = osRelease;
        if (osCodeName == null) {
            throw new NullPointerException("Null osCodeName");
        }
        this.osCodeName = osCodeName;
        this.isRooted = isRooted;
    }

    @Override
    public boolean isRooted() {
        return this.isRooted;
    }

    @Override
    public String osCodeName() {
        return this.osCodeName;
    }

    @Override
    public String osRelease() {
        return this.osRelease;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof SessionData.OsDetails) {
            SessionData.OsDetails other = (SessionData.OsDetails) object;
            if (!(this.osRelease.equals(other.osRelease()) && this.osCodeName.equals(other.osCodeName()) && this.isRooted == other.isRooted())) return false;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = this.osRelease.hashCode();
        // Multiplication binds before XOR: (release hash ^ 1000003) * 1000003, XOR the code-name
        // hash, then * 1000003; int overflow simply wraps.
        hash = (this.osCodeName.hashCode() ^ (hash ^ 1000003)  * 1000003) * 1000003;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        int rootedHash = this.isRooted ? 1231 : 1237;
        return rootedHash ^ hash;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("OsData{osRelease=");
        stringBuilder.append(this.osRelease);
        stringBuilder.append(", osCodeName=");
        stringBuilder.append(this.osCodeName);
        stringBuilder.append(", isRooted=");
        stringBuilder.append(this.isRooted);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
