package com.lorroto.ui.plinko
