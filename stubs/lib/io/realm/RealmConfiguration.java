// Stand-in for Realm (io.realm), which is not usable on the JVM: configuration with only the builder calls this app makes; the in-memory store has no schema to migrate, so it carries no settings.
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
