package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.Iterator;
import java.util.stream.StreamSupport;

/** Stand-in for Fabric's storage: the views of the resources it holds. */
public interface Storage<T> extends Iterable<StorageView<T>> {
    /** The views that hold a resource and a positive amount. */
    default Iterator<StorageView<T>> nonEmptyIterator() {
        return StreamSupport.stream(spliterator(), false)
                .filter(view -> !view.isResourceBlank() && view.getAmount() > 0)
                .iterator();
    }
}
