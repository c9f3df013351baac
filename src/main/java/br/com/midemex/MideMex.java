package br.com.midemex;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher and main screen: the driver's status board.
 */
public class MideMex extends AppCompatActivity {
}
