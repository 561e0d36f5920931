package com.zalberio.musictheory;

import java.io.Serializable;

/**
 * Abstract class for representing musical items like notes, accidentals or intervals
 */
public abstract class MusicItem implements Serializable { }
