#!/bin/bash
# Stand-in for the wattmeter's interface board (a device): a virtual serial port
# made with socat at a name that Serial.list() shows, /dev/ttyUSB0 unless another
# is given. Each line read from standard input goes to the meter, e.g.
# A5000B25.5C1.5D20V, and what the meter writes to the board (an 'A' on ON) is
# printed. It outlives the meter opening, closing and reopening the port.
exec socat -d pty,link="${1:-/dev/ttyUSB0}",raw,echo=0,ignoreeof -
