#!/bin/sh
# Sleeps for the seconds given; TestNoShJavaCommandProcessor runs it from /usr/local/scratch/testuser/.
sleep "$1"
