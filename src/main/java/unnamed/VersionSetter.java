/*
 * Declares callbacks for the major, minor and incremental version numbers.
 */
package unnamed;

public interface VersionSetter {
    void setMajorVersion(int value);
    void setMinorVersion(int value);
    void setIncrementalVersion(int value);
}
