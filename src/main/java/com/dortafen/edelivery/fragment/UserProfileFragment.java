/*
 * Shows the signed-in user's name and opens ChangePasswordFragment when the change-password button
 * is tapped. The name comes from the database's user model in onActivityCreated, after
 * onViewCreated has bound the text view.
 */
package com.dortafen.edelivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.UserModel;

public class UserProfileFragment extends BaseFragment implements View.OnClickListener {
    private TextView mUsernameTextView;
    private Button mChangePasswordButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_user_profile);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUsernameTextView = view.findViewById(R.id.username_textview);

        mChangePasswordButton = view.findViewById(R.id.change_password_button);
        mChangePasswordButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserModel userModel = DatabaseOperation.getDatabaseOperation().getUserModel();
        // Last name comes first, separated by one space: last name X and first name Y display as
        // "X Y".
        mUsernameTextView.setText(userModel.getLastName() + " " + userModel.getFirstName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.change_password_button) {
            // A null bundle is passed because the password screen takes no arguments here.
            fragmentTransaction(new ChangePasswordFragment(), null, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
        }
    }
}
