#!/usr/bin/perl
print "$_\n" foreach glob "*";
