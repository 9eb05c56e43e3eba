package com.alvilin.plugincenter.carousel.parsers;

import com.alvilin.plugincenter.carousel.entity.Program;

/**
 * Resolves a program to the url of its m3u8 at a definition.
 */
public interface IVideoParser {

    String getVideoPlayUrl(Program program, int definition);
}
