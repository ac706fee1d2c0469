package net.fabricmc.fabric.api.transfer.v1.storage;

/** Stand-in for Fabric's storage view: one resource and its amount. */
public interface StorageView<T> {
    T getResource();

    long getAmount();

    boolean isResourceBlank();
}
