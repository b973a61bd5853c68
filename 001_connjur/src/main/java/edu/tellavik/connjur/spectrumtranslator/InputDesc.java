package edu.tellavik.connjur.spectrumtranslator;

import java.io.File;

/**
 * Description of one input file: where it is, how many leading bytes to skip, and how its data is
 * blocked.
 */
public interface InputDesc {

	File getFilepath();

	InputBlock getBlock();

	int getSkipSize();
}
