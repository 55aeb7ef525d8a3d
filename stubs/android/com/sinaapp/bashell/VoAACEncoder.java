// Plain stand-in for the native AAC encoder: it does no AAC, Enc hands back a copy of the PCM it is given.
package com.sinaapp.bashell;

public class VoAACEncoder {

	public void Init(int sampleRate, int bitRate, short channels, short adts) {
	}

	public byte[] Enc(byte[] pcm) {
		return pcm == null ? new byte[0] : pcm.clone();
	}

	public void Uninit() {
	}
}
