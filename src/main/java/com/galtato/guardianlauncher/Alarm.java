package com.galtato.guardianlauncher;

class Alarm {
}
