/*
 * Creates components that add UserAgent entries to the UserAgent set, either with a fixed version
 * or with one computed from the Context.
 */
package heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public abstract class LibraryVersionRegistrar {

    public interface VersionSupplier {
        String getVersion(Object obj);
    }

    public static Component createVersionComponent(String str, String str2) {
        // Both strings go straight to UserAgent.create, and the entry is fixed when the component
        // is created.
        return Component.intoSet(UserAgent.create(str, str2), UserAgent.class);
    }

    public static Component createHeaderComponent(String str, VersionSupplier versionSupplier) {
        // Requires a Context component; the supplier runs only when the container builds the
        // entry, and it receives that Context as its argument.
        return Component.intoSetBuilder(UserAgent.class).add(Dependency.required(Context.class)).factory(componentContainer -> createVersion(str, versionSupplier, componentContainer)).build();
    }

    private static UserAgent createVersion(String str, VersionSupplier versionSupplier, ComponentContainer componentContainer) {
        return UserAgent.create(str, versionSupplier.getVersion((Context) componentContainer.get(Context.class)));
    }
}
