#!/usr/bin/env python3
# Stand-in for the lab board on a serial port, which this machine lacks.
# Usage: board.py PORT_PATH. It opens a pseudo-terminal, links its name at PORT_PATH and
# prints one line naming the port when ready. Each line typed on standard input is sent
# to the sketch as one reading ("1500\n"), one every 50 ms at most. Each byte the sketch
# writes (a lamp code: 11 lamp 1 on, 10 lamp 1 off ... 61/60 UVC) is printed in decimal,
# one a line. It makes no readings of its own.
import os, pty, sys, threading, time, tty

master, slave = pty.openpty()
tty.setraw(slave)
link = sys.argv[1]
if os.path.lexists(link):
    os.remove(link)
os.symlink(os.ttyname(slave), link)
print("port " + link, flush=True)

def readings():
    for line in sys.stdin:
        os.write(master, (line.strip() + "\n").encode())
        time.sleep(0.05)

threading.Thread(target=readings, daemon=True).start()
while True:
    for code in os.read(master, 1024):
        print(code, flush=True)
