# Metric host_os of the host target: the OS name, release and machine.
use strict;
use POSIX qw(uname);

my ($sysname, $nodename, $release, $version, $machine) = uname();
print "em_result=$sysname|$release|$machine\n";
