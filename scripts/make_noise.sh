#!/bin/sh
# Makes the tone generator's looping noises (R.raw.*_noise): 3 s, mono, 22.05 kHz, Ogg Vorbis.
# Blue, purple and gray are white noise shaped by filters (approximate slopes).
set -e
out=src/main/res/raw
mk() { name=$1; shift; sox -n -r 22050 -c 1 -C 0 "$out/$name.ogg" synth 3 "$@" norm -3; }
mk white_noise whitenoise
mk pink_noise pinknoise
mk brown_noise brownnoise
mk blue_noise whitenoise gain -10 highpass -1 3000
mk purple_noise whitenoise gain -10 highpass -1 11000
mk gray_noise whitenoise gain -20 bass +18 120 treble +6 9000
