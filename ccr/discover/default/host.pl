# Discovery of the host target: prints the host this collector runs on.
use strict;
use Sys::Hostname;

my $host = hostname();
$host =~ s/&/&amp;/g; $host =~ s/</&lt;/g; $host =~ s/"/&quot;/g;
print "<Targets>\n";
print "  <Target NAME=\"$host\" TYPE=\"host\" DISPLAY_NAME=\"$host\">\n";
print "    <Property NAME=\"OS\" VALUE=\"$^O\"/>\n";
print "  </Target>\n";
print "</Targets>\n";
