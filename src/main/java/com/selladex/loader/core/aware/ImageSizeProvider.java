package com.selladex.loader.core.aware;

/**
 * Anything that knows the size an image should be decoded for; zero or less means unknown.
 */
public interface ImageSizeProvider {
	int getWidth();

	int getHeight();
}
