package com.draverel.sandago.model.levels;

/**
 * Plain holder of factory counters, tied to its owner at construction.
 */
final class FactoryLevelState {
    final FactoryLevelLogic owner;
    int count;
    int delay;
    float speed;

    private FactoryLevelState(final FactoryLevelLogic owner) {
        this.owner = owner;
    }

    // Package-visible entry point; the byte argument is not used.
    FactoryLevelState(final FactoryLevelLogic owner, final byte accessTag) {
        this(owner);
    }
}
