#!/usr/bin/perl
# restart-record-long.pl LABEL [SECONDS]: appends LABEL to restart-out.txt. With SECONDS it also
# writes the file LABEL, which TestWorkflowModifier waits for, and then sleeps that long.
use strict;
my ($label, $seconds) = @ARGV;
open(my $out, '>>', 'restart-out.txt') or die "restart-out.txt: $!\n";
print $out "$label\n";
close($out);
if ($seconds) {
    open(my $mark, '>', $label) or die "$label: $!\n";
    close($mark);
    sleep($seconds);
}
