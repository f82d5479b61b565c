// Stand-in for a semantic version: major.minor.patch and an optional pre-release label.
package version;

public final class SemanticVersion {
    public final int major;
    public final int minor;
    public final int patch;
    public final String preRelease;

    public SemanticVersion(int major, int minor, int patch, String preRelease) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
    }
}
