package com.ixmebex.sdk.model.entity.mraid;

/**
 * Base type for entities exchanged with MRAID content.
 */
public abstract class MraidEntity {
}
